package com.intellij.httpClient.http.request.run

import com.intellij.execution.Executor
import com.intellij.execution.console.ConsoleViewWrapperBase
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType
import com.intellij.httpClient.http.request.run.config.HttpRequestRunType
import com.intellij.openapi.project.Project
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * Files of requests run through their run configuration, as the host runs it, against a server on the loopback
 * interface that answers GET /hello and echoes the body of POST /echo.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class HttpRequestRunTest {
  private lateinit var server: HttpServer
  private val received = CopyOnWriteArrayList<String>()
  private val base get() = "http://127.0.0.1:${server.address.port}"

  @TempDir
  lateinit var dir: File

  @BeforeAll
  fun startServer() {
    server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
      val body = exchange.requestBody.readBytes().decodeToString()
      received += "${exchange.requestMethod} ${exchange.requestURI} $body".trim()
      val answer = if (exchange.requestMethod == "POST") """{"echo": $body}""" else "Hello"
      exchange.responseHeaders.add("Content-Type", if (exchange.requestMethod == "POST") "application/json" else "text/plain")
      exchange.sendResponseHeaders(200, answer.toByteArray().size.toLong())
      exchange.responseBody.use { it.write(answer.toByteArray()) }
    }
    server.start()
  }

  @AfterAll
  fun stopServer() = server.stop(0)

  /** Runs [fileText] as the host runs a .http file and returns what its console shows once the run has ended. */
  private fun run(fileText: String, environment: String? = null, configure: (HttpRequestRunConfiguration.Settings) -> Unit = {}): String {
    received.clear()
    val file = File(dir, "requests.http").apply { writeText(fileText) }
    val project = Project(dir.path)
    val configuration = HttpRequestRunConfigurationType.getInstance().configurationFactories[0]
      .createTemplateConfiguration(project) as HttpRequestRunConfiguration
    configuration.settings.filePath = file.path
    environment?.let { configuration.settings.environment = it }
    configure(configuration.settings)
    configuration.checkConfiguration()
    val executor = Executor("Run")
    val result = configuration.getState(executor, ExecutionEnvironment())!!.execute(executor, object : ProgramRunner<Any> {})!!
    result.processHandler.startNotify()
    assertTrue(result.processHandler.waitFor(30_000), "the run ends")
    assertEquals(0, result.processHandler.exitCode)
    return when (val console = result.executionConsole) {
      is SMTRunnerConsoleView -> console.console.text
      is ConsoleViewWrapperBase -> (console.delegate as ConsoleViewImpl).text
      else -> error("unexpected console $console")
    }
  }

  @Test
  fun `a file of two requests runs both in order and shows both responses`() {
    val text = run("""
      GET $base/hello

      ###
      POST $base/echo
      Content-Type: application/json

      {"name": "Alice"}
    """.trimIndent())
    assertEquals(listOf("GET /hello", """POST /echo {"name": "Alice"}"""), received)
    assertEquals(2, Regex("HTTP/1.1 200 OK").findAll(text).count())
    assertContains(text, "Hello")
    assertContains(text, """{"echo": {"name": "Alice"}}""")
    assertContains(text, "Response code: 200 (OK)")
  }

  @Test
  fun `variables of the chosen environment are used`() {
    File(dir, "http-client.env.json").writeText("""{"dev": {"host": "$base", "who": "dev"}, "prod": {"host": "http://127.0.0.1:1", "who": "prod"}}""")
    try {
      run("GET {{host}}/hello?from={{who}}", environment = "dev")
      assertEquals(listOf("GET /hello?from=dev"), received)
    }
    finally {
      File(dir, "http-client.env.json").delete()
    }
  }

  @Test
  fun `a closed port shows an error response and the next request still runs`() {
    val closedPort = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
    val text = run("""
      GET http://127.0.0.1:$closedPort/nothing

      ###
      GET $base/hello
    """.trimIndent())
    assertContains(text, "Connection refused")
    assertEquals(listOf("GET /hello"), received)
    assertContains(text, "Hello")
  }

  @Test
  fun `a run block runs the named request`() {
    File(dir, "named.http").writeText("""
      # @name greet
      GET $base/hello?by=name
    """.trimIndent())
    run("""
      import named.http

      ###
      run #greet
    """.trimIndent())
    assertEquals(listOf("GET /hello?by=name"), received)
  }

  @Test
  fun `one request of a file runs alone in the console of a single request`() {
    val text = run("""
      GET $base/hello?n=1

      ###
      POST $base/echo

      {"n": 2}
    """.trimIndent()) {
      it.runType = HttpRequestRunType.SINGLE_REQUEST
      it.index = 2
    }
    assertEquals(listOf("""POST /echo {"n": 2}"""), received)
    assertContains(text, "POST $base/echo")
    assertContains(text, """{"echo": {"n": 2}}""")
  }

  @Test
  fun `an unresolved variable shows an error and sends nothing`() {
    val text = run("GET $base/{{missing}}")
    assertContains(text, "Unresolved variable: missing")
    assertEquals(emptyList(), received)
  }
}
