/*
 * Tests what runs of request files leave behind: response files named by `>>` and `>>!`, the
 * history log under .idea/httpRequests with a response file per entry, the cookie jar, and the
 * test-tree console. A loopback HttpServer is started once for the class (the PER_CLASS lifecycle
 * lets the @BeforeAll and @AfterAll methods be instance methods), and it appends every request's
 * Cookie header to cookieHeaders. Each test writes requests.http into the temp dir and calls run.
 * run builds the run configuration, starts its process handler and waits up to 30 seconds for it
 * to end. The test then reads the files or the console.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.execution.Executor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * What a run leaves behind: response files, the history log and the cookie jar. Files of requests run through their
 * run configuration, as the host runs them, against a loopback server that answers `/n/<text>` with `<text>`, sets the
 * cookies of `/set?name=value` (and the expired cookie `old` on `/expire`), and records the Cookie header it gets.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class HttpRequestAfterRunTest {
  /**
   * Set only in startServer, so base and every run need the server to be started first.
   */
  private lateinit var server: HttpServer
  /**
   * The handler appends from the server's threads while the test thread reads, hence a concurrent
   * list. There is one entry per request, and it is the empty string when no Cookie header was
   * sent.
   */
  private val cookieHeaders = CopyOnWriteArrayList<String>()
  /**
   * A getter and not a stored value, because the port is only known once the server has bound.
   */
  private val base get() = "http://127.0.0.1:${server.address.port}"

  @TempDir
  lateinit var dir: File

  /**
   * The folder where the tests expect the history log, the response files of its entries and the
   * cookie jar.
   */
  private val history get() = File(dir, ".idea/httpRequests")

  @BeforeAll
  fun startServer() {
    // Port 0 lets the system choose a free port, and a backlog of 0 means the system default.
    server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
      cookieHeaders += exchange.requestHeaders.getFirst("Cookie").orEmpty()
      // The path only, so the query of `/set?...` does not affect which branch is taken below.
      val path = exchange.requestURI.path
      // The query string becomes the cookie verbatim. For example, `/set?session=abc` gives
      // `session=abc; Path=/`.
      if (path == "/set") exchange.responseHeaders.add("Set-Cookie", exchange.requestURI.query + "; Path=/")
      // An Expires attribute in the past, so a client that honours it must not store the cookie
      // `old`.
      if (path == "/expire") exchange.responseHeaders.add("Set-Cookie", "old=1; Path=/; Expires=Thu, 01 Jan 2015 00:00:00 GMT")
      // substringAfter falls back to "ok" when `/n/` is absent. So `/n/first` answers "first", and
      // `/set` or `/expire` answer "ok".
      val answer = path.substringAfter("/n/", "ok").toByteArray()
      exchange.responseHeaders.add("Content-Type", "application/json")
      // The declared length must equal the byte count written next, or the exchange is cut short
      // or left hanging.
      exchange.sendResponseHeaders(200, answer.size.toLong())
      exchange.responseBody.use { it.write(answer) }
    }
    server.start()
  }

  /**
   * A delay of 0 stops the server without waiting for open exchanges.
   */
  @AfterAll
  fun stopServer() = server.stop(0)

  /** Runs [fileText] as the host runs a .http file, up to the end of the run; gives the run's console. */
  private fun run(fileText: String): ExecutionConsole {
    // trimIndent lets tests pass an indented raw string, as the test-tree test does. The file name
    // is fixed, so each run replaces the previous text.
    val file = File(dir, "requests.http").apply { writeText(fileText.trimIndent()) }
    // Takes the template configuration of the first factory. The project is rooted at the temp
    // dir, which is where the tests look for relative `>>` targets and the history folder.
    val configuration = HttpRequestRunConfigurationType.getInstance().configurationFactories[0]
      .createTemplateConfiguration(Project(dir.path)) as HttpRequestRunConfiguration
    configuration.settings.filePath = file.path
    // Validates the settings before running, so a bad file path fails here and not during
    // execution.
    configuration.checkConfiguration()
    val executor = Executor("Run")
    // A no-op ProgramRunner is enough for execute. Both `!!` turn a missing state or result into
    // an immediate failure.
    val result = configuration.getState(executor, ExecutionEnvironment())!!.execute(executor, object : ProgramRunner<Any> {})!!
    // The handler does not start on its own. waitFor returns false when the 30 seconds run out,
    // and the assertion turns that into a failure.
    result.processHandler.startNotify()
    assertTrue(result.processHandler.waitFor(30_000), "the run ends")
    return result.executionConsole
  }

  /**
   * Splits the log on its `###` separators and drops blank pieces, such as the text before the
   * first separator, leaving one string per entry.
   */
  private fun logEntries(): List<String> =
    File(history, "http-requests-log.http").readText().split("###").map { it.trim() }.filter { it.isNotEmpty() }

  @Test
  fun `a response is written to the file the request names, under a new name unless it is overwritten`() {
    // `>>` to a file that does not exist yet just writes it.
    run("GET $base/n/1\n\n>> out/res.json")
    assertEquals("1", File(dir, "out/res.json").readText())
    // A second `>>` to the same path keeps "1" in res.json and writes "2" to res-1.json instead.
    run("GET $base/n/2\n\n>> out/res.json")
    assertEquals("1", File(dir, "out/res.json").readText())
    assertEquals("2", File(dir, "out/res-1.json").readText())
    // `>>!` overwrites res.json with "3" and does not go on to res-2.json.
    run("GET $base/n/3\n\n>>! out/res.json")
    assertEquals("3", File(dir, "out/res.json").readText())
    assertFalse(File(dir, "out/res-2.json").exists())

    // The backslash keeps Kotlin from interpolating, so the file holds `{{$historyFolder}}`, which
    // the run resolves to the history folder.
    run("GET $base/n/4\n\n>> {{\$historyFolder}}/kept.json")
    assertEquals("4", File(history, "kept.json").readText())
  }

  @Test
  fun `each run goes to the top of the history log with its response file, and the log keeps the set number of entries`() {
    run("GET $base/n/first")
    run("GET $base/n/second")
    // Two runs give two entries. Index 0 is the newest run, so entries are added at the top.
    val entries = logEntries()
    assertEquals(2, entries.size)
    assertContains(entries[0], "GET $base/n/second")
    assertContains(entries[1], "GET $base/n/first")
    // Each entry names its response file on a `<> path` line, and the path is resolved against the
    // history folder.
    val files = entries.map { File(history, Regex("<> (\\S+)").find(it)!!.groupValues[1]) }
    assertEquals(listOf("second", "first"), files.map { it.readText() })

    // Shrinks the history to one entry for a single run. The finally block restores 50 even if the
    // run fails, so later tests see the larger limit.
    AdvancedSettings.setInt("http.client.history.size", 1)
    try {
      run("GET $base/n/third")
    }
    finally {
      AdvancedSettings.setInt("http.client.history.size", 50)
    }
    // single() fails unless the limit of 1 left exactly the newest entry.
    val last = logEntries().single()
    assertContains(last, "GET $base/n/third")
    assertFalse(files[0].exists() || files[1].exists(), "the response files of dropped entries are deleted")
    assertEquals("third", File(history, Regex("<> (\\S+)").find(last)!!.groupValues[1]).readText())
  }

  @Test
  fun `cookies set by a response are kept in the jar and sent by the next run, unless expired or kept out`() {
    run("GET $base/set?session=abc")
    // Jar lines are tab-separated as host, path, name, value and expiry. A cookie set without
    // Expires is stored with -1 in the last field.
    assertContains(File(history, "http-client.cookies").readText(), "127.0.0.1\t/\tsession\tabc\t-1")
    cookieHeaders.clear()
    // Two requests in one run: both carry session=abc, and the second does not carry `old`, whose
    // Expires is in the past. The jar does not keep it either.
    run("GET $base/expire\n\n###\nGET $base/n/next")
    assertEquals(listOf("session=abc", "session=abc"), cookieHeaders)
    assertFalse(File(history, "http-client.cookies").readText().contains("\told\t"))

    cookieHeaders.clear()
    // `@no-cookie-jar` makes the first request send no Cookie (an empty entry), and its `other=1`
    // is not stored. So the next request still sends only session=abc.
    run("# @no-cookie-jar\nGET $base/set?other=1\n\n###\nGET $base/n/after")
    assertEquals(listOf("", "session=abc"), cookieHeaders)
  }

  @Test
  fun `broken lines of the cookie jar are skipped and the valid cookies still sent`() {
    history.mkdirs()
    // Four lines: a valid one, one with too few fields, one with an extra sixth field, and one
    // with a non-numeric expiry. The assertion below shows only `good` is sent.
    File(history, "http-client.cookies").writeText(
      "127.0.0.1\t/\tgood\t1\t-1\nbroken line\n127.0.0.1\t/\textra\t2\t-1\tmore\n127.0.0.1\t/\tbaddate\t3\tyesterday\n")
    cookieHeaders.clear()
    run("GET $base/n/x")
    assertEquals(listOf("good=1"), cookieHeaders)
  }

  @Test
  fun `a run of several requests shows each as a node of the test tree with its response and its handler's tests`() {
    // Three requests: `a` has a passing and a failing test, `b` has no handler, and `c` has one
    // passing test.
    val console = run("""
      GET $base/n/a

      > {%
        client.test("status is 200", () => client.assert(response.status === 200, "Expected 200"));
        client.test("status is 404", () => client.assert(response.status === 404, "Expected 404"));
      %}

      ###
      GET $base/n/b

      ###
      GET $base/n/c

      > {% client.test("status is 200", () => client.assert(response.status === 200, "Expected 200")); %}
    """) as SMTRunnerConsoleView
    // The root's children are one node per request, in file order. The node of `a` is failed
    // because one of its tests failed.
    val nodes = console.resultsViewer.root.children
    assertEquals(listOf("failed", "passed", "passed"), nodes.map { it.state })
    nodes.zip(listOf("a", "b", "c")).forEach { (node, body) -> assertContains(node.output, "GET $base/n/$body") }
    // each node finishes after it started, a request's response, handler and tests inside the request
    assertEquals(listOf("[passed] GET $base/n/a.Response", "[passed] Post-processor", "[passed] status is 200",
                        "[failed] status is 404", "[failed] Tests", "[failed] GET $base/n/a",
                        "[passed] GET $base/n/b.Response", "[passed] GET $base/n/b",
                        "[passed] GET $base/n/c.Response", "[passed] Post-processor", "[passed] status is 200",
                        "[passed] Tests", "[passed] GET $base/n/c"),
                 console.console.text.lines().filter { it.startsWith("[") }.map { it.substringBefore(": ") })
  }
}
