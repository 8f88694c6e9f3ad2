/*
 * Streaming runs are started through start and kept as a Run. Its helpers poll the console text
 * until a string shows, then end the run, stopping it first when asked. end also waits until the
 * response folder under .idea/httpRequests gains a non-empty file, which is how the tests check
 * that the stream was saved. The input-panel test reaches the text field under the console through
 * its splitter and fires its key bindings directly. Requests that finish on their own go through
 * run.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.console.ConsoleViewWrapperBase
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.httpClient.examples.server.HttpClientExampleServerManager
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType
import com.intellij.httpClient.http.request.run.config.HttpRequestRunType
import com.intellij.httpClient.http.request.run.console.HttpClientBidiClientMessagesInputHistory
import com.intellij.httpClient.waitUntil
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.project.Project
import com.intellij.ui.EditorTextField
import com.intellij.ui.JBSplitter
import com.sun.net.httpserver.HttpServer
import org.jetbrains.ide.BuiltInServerManager
import org.junit.jupiter.api.Test
import java.awt.Container
import java.awt.event.ActionEvent
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import javax.swing.JComponent
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.test.fail

/**
 * WebSocket and GraphQL requests run through their run configuration against the examples server of the built-in
 * server; a streaming response stays open until the run is stopped.
 */
class HttpRequestStreamingRunTest : HttpRequestRunTestBase() {
  private class Run(val result: ExecutionResult, val project: Project) {
    private val responses = File(project.basePath, ".idea/httpRequests")
    /**
     * This is declared after responses, because property initializers run in declaration order and
     * responses would still be null if read earlier. Counting at start lets end tell a new file
     * from the old ones.
     */
    private val writtenBefore = written()

    /**
     * Files with the .http extension, such as the request log, and empty files are not counted; a
     * missing folder counts as 0.
     */
    private fun written() = responses.listFiles { file -> file.extension != "http" && file.length() > 0 }?.size ?: 0

    /**
     * Read fresh on each access, so polling sees new output; a console of any other type fails the
     * test.
     */
    val text: String
      get() = when (val console = result.executionConsole) {
        is SMTRunnerConsoleView -> console.console.text
        is ConsoleViewWrapperBase -> (console.delegate as ConsoleViewImpl).text
        else -> error("unexpected console $console")
      }

    /** Waits until the console shows [what] [times] times. */
    fun waitFor(what: String, times: Int = 1) {
      // Polled every 50 ms for at most 20 seconds.
      val deadline = System.currentTimeMillis() + 20_000
      // The text is escaped so braces match literally, and non-overlapping matches are counted. In
      // the first test the last message shows twice, once sent after => and once echoed, hence
      // times = 2.
      while (Regex.escape(what).toRegex().findAll(text).count() < times) {
        if (System.currentTimeMillis() > deadline) fail("'$what' not shown $times times in:\n$text")
        Thread.sleep(50)
      }
    }

    /**
     * Waits for the end of the run, stopping it first as the user does when [stop] (which closes its open connection);
     * the stream is written to its response file once the connection closes.
     */
    fun end(stop: Boolean) {
      // Destroying the handler closes the open connection; a run that ends by itself is waited for
      // without this step.
      if (stop) result.processHandler.destroyProcess()
      assertTrue(result.processHandler.waitFor(20_000), "the run ends")
      val deadline = System.currentTimeMillis() + 10_000
      // The count must rise above the one taken at start; a file written earlier does not satisfy
      // it.
      while (written() == writtenBefore) {
        if (System.currentTimeMillis() > deadline) fail("the stream is not written to a response file once the connection closes")
        Thread.sleep(50)
      }
    }
  }

  /**
   * Writes streaming.http into dir and builds a configuration from the first factory's template.
   * It then lets configure adjust the settings, executes the configuration and returns without
   * waiting.
   */
  private fun start(fileText: String, configure: (HttpRequestRunConfiguration.Settings) -> Unit = {}): Run {
    val file = File(dir, "streaming.http").apply { writeText(fileText) }
    val project = Project(dir.path)
    val configuration = HttpRequestRunConfigurationType.getInstance().configurationFactories[0]
      .createTemplateConfiguration(project) as HttpRequestRunConfiguration
    configuration.settings.filePath = file.path
    configure(configuration.settings)
    val executor = Executor("Run")
    val result = configuration.getState(executor, ExecutionEnvironment())!!.execute(executor, object : ProgramRunner<Any> {})!!
    // A process handler reports its start and its text to listeners only after startNotify.
    result.processHandler.startNotify()
    return Run(result, project)
  }

  @Test
  fun `a WebSocket request sends its messages, waits for the server where asked and prints each answer`() {
    // repeat 3 yields three echoed answers, and each wait-for-server line holds back the next
    // message until one more answer arrives.
    val run = start("""
      WEBSOCKET {{${'$'}exampleServer}}/ws
      Content-Type: application/json

      ===
      {"message": "hi", "repeat": 3}
      === wait-for-server
      === wait-for-server
      === wait-for-server
      {"message": "after three"}
    """.trimIndent())
    run.waitFor("""{"message": "after three"}""", 2)
    run.end(stop = true)
    val text = run.text
    assertContains(text, "WebSocket handshake status: 101 (Switching Protocols)")
    assertContains(text, """=> {"message": "hi", "repeat": 3}""")
    // the last message goes out only after the third answer, and its echo follows
    assertContains(text, """
      {"message": "hi"}
      {"message": "hi"}
      {"message": "hi"}
      => {"message": "after three"}
      {"message": "after three"}
    """.trimIndent())
    assertFalse(text.contains("Exception"), text)
    // the history keeps the request as written, with the file its messages were saved to
    assertContains(File(dir, ".idea/httpRequests/http-requests-log.http").readText(),
                   Regex("""WEBSOCKET \S+/ws\nContent-Type: application/json\n\n===\n\{"message": "hi", "repeat": 3}\n[^#]*<> \S+\.txt\n\n###"""))
  }

  @Test
  fun `a GraphQL request over HTTP sends its query and variables as the GraphQL JSON body`() {
    // The query and the variables object after it are sent together as one JSON body; ${'$'}u
    // becomes $u in the file.
    val text = run("""
      GRAPHQL {{${'$'}exampleServer}}/graphql

      mutation Add(${'$'}u: String) { newComment(userName: ${'$'}u, text: "from GraphQL") { text by } }

      {"u": "bob"}
    """.trimIndent())
    assertContains(text, """{"data":{"newComment":{"text":"from GraphQL","by":"bob"}}}""")
    assertContains(text, "Response code: 200 (OK)")
  }

  @Test
  fun `a GraphQL subscription over WebSocket streams until the run is stopped`() {
    val run = start("""
      GRAPHQL {{${'$'}exampleServer}}/graphql-ws

      subscription { newComments { text } }
    """.trimIndent())
    run.waitFor("""{"newComments":{"text":"I wrote a new comment 2!"}}""")
    run.end(stop = true)
    assertContains(run.text, """{"newComments":{"text":"I wrote a new comment 1!"}}""")
    // protocol messages (connection_ack, pong) are not shown
    assertFalse(run.text.contains("connection_ack") || run.text.contains("pong"), run.text)
  }

  @Test
  fun `a GraphQL query over WebSocket prints its one result and completes`() {
    HttpClientExampleServerManager.getInstance().scheduleRequest()
    // The URL names the built-in server's port directly instead of using $exampleServer, so the
    // test waits for that server to start.
    val port = BuiltInServerManager.getInstance().waitForStart().port
    val run = start("""
      GRAPHQL ws://localhost:$port/http-client/examples/graphql-ws

      query { getUser(userName: "nobody") { name } }
    """.trimIndent())
    // A query completes the run by itself, so end is called without stopping it, and the exit code
    // is 0.
    run.end(stop = false)
    assertEquals(0, run.result.processHandler.exitCode)
    assertContains(run.text, """{"getUser":null}""")
  }

  @Test
  fun `a message typed into the console's input reaches the open connection and is kept in the history`() {
    val run = start("WEBSOCKET {{${'$'}exampleServer}}/ws") {
      it.runType = HttpRequestRunType.SINGLE_REQUEST
      // The only request is run in the single-request console, which the test then reads as a
      // splitter with an input panel beneath the console.
      it.index = 1
    }
    run.waitFor("WebSocket handshake status: 101")
    val splitter = (run.result.executionConsole as ConsoleViewWrapperBase).component as JBSplitter
    // The splitter's second component can still be null here, so the test waits until it is set.
    waitUntil { splitter.secondComponent != null }
    fun input() = findEditorTextField(splitter.secondComponent ?: fail("no input panel below the console"))!!
    // The action bound to the shortcut's keystroke in the field's ancestor-of-focused input map is
    // invoked directly, so no focus or real key event is needed.
    fun press(keys: ShortcutSet) = input().let { it.getActionMap().get(it.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(keys.keyStroke))
      .actionPerformed(ActionEvent(it, ActionEvent.ACTION_PERFORMED, null)) }
    input().text = """{"message": "typed", "repeat": 2}"""
    press(CommonShortcuts.getCtrlEnter())
    // The sent line has a comma after typed, so only the two echoes asked for by repeat 2 match.
    run.waitFor("""{"message": "typed"}""", 2)
    assertContains(run.text, """=> {"message": "typed", "repeat": 2}""")
    // Entry 0 of the history is the message sent last.
    assertEquals("""{"message": "typed", "repeat": 2}""", HttpClientBidiClientMessagesInputHistory.getInstance(run.project).historyAt(0)?.text)
    // Up recalls the message sent last, Down brings back the draft
    input().text = "draft"
    press(CommonShortcuts.MOVE_UP)
    assertEquals("""{"message": "typed", "repeat": 2}""", input().text)
    press(CommonShortcuts.MOVE_DOWN)
    assertEquals("draft", input().text)
    run.end(stop = true)
  }

  @Test
  fun `a refused WebSocket connection or a handshake answered with a server error fails only its own request`() {
    val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
    val unavailable = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
      createContext("/") { it.sendResponseHeaders(503, -1) }
      start()
    }
    try {
      val text = run("""
        WEBSOCKET ws://127.0.0.1:$closedPort/ws

        ###
        WEBSOCKET ws://127.0.0.1:${unavailable.address.port}/ws

        ###
        GET $base/hello
      """.trimIndent())
      assertContains(text, "Connection refused")
      assertContains(text, "WebSocket handshake status: 503 (Service Unavailable)")
      // Neither WebSocket request records anything, and their failures still leave the GET to run.
      assertEquals(listOf("GET /hello"), received)
      assertContains(text, "Hello")
    }
    finally {
      unavailable.stop(0)
    }
  }

  /**
   * Searches depth-first and returns the first EditorTextField in child order, or null when there
   * is none.
   */
  private fun findEditorTextField(component: java.awt.Component): EditorTextField? =
    component as? EditorTextField ?: (component as? Container)?.components?.firstNotNullOfOrNull { findEditorTextField(it) }
}
