/*
 * Runs .http texts through their run configuration against a loopback server, and checks
 * pre-request scripts, response handlers, handler tests and errors. The test request texts point
 * at base. run returns output text that is searched for log lines. runConsole returns the console,
 * whose handler and test views are inspected. received lists what the server got, such as "GET
 * /hello?id=7&runs=1", in order of arrival.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.httpClient.http.request.run.console.single.HttpResponseConsoleView
import org.junit.jupiter.api.Test
import java.io.File
import kotlin.test.assertContains
import kotlin.test.assertEquals

/** Pre-request scripts and response handlers of files run through their run configuration against a loopback server. */
class HttpClientScriptsRunTest : HttpRequestRunTestBase() {
  /**
   * A node with no children is its own leaf. Otherwise its children's leaves are collected, which
   * flattens suite nesting into test nodes.
   */
  private fun SMTestProxy.leaves(): List<SMTestProxy> = if (children.isEmpty()) listOf(this) else children.flatMap { it.leaves() }

  @Test
  fun `a pre-request script runs once and its request variable fills its request`() {
    run("""
      < {%
        request.variables.set("id", "7");
        client.global.set("runs", String(Number(client.global.get("runs")) + 1));
      %}
      GET $base/hello?id={{id}}&runs={{runs}}
    """.trimIndent())
    // runs=1 shows the script ran exactly once for the single request. id=7 shows the script's
    // request variable filled {{id}}.
    assertEquals(listOf("GET /hello?id=7&runs=1"), received)
  }

  @Test
  fun `a global set by a response handler fills the next request, and its log is shown`() {
    val text = run("""
      POST $base/echo

      {"token": "abc"}

      > {%
        client.global.set("token", response.body.echo.token);
        client.log("token " + response.body.echo.token);
      %}

      ###
      GET $base/hello?token={{token}}
    """.trimIndent())
    // The first entry is the POST. The second is the GET, whose token came from the handler
    // reading the echoed body.
    assertEquals("GET /hello?token=abc", received[1])
    assertContains(text, "token abc")
  }

  @Test
  fun `a passing and a failing test show in the test tree`() {
    val console = runConsole("""
      GET $base/hello

      > {%
        client.test("status is 200", () => client.assert(response.status === 200, "Expected 200"));
        client.test("status is 404", () => client.assert(response.status === 404, "Expected 404"));
      %}
    """.trimIndent()) as HttpResponseConsoleView
    val tree = console.responseHandlerTestConsoleInfo!!.view as SMTRunnerConsoleView
    // Tests are keyed by their names, which are unique here.
    val tests = tree.resultsViewer.root.leaves().associateBy { it.name }
    assertEquals("passed", tests.getValue("status is 200").state)
    assertEquals("failed", tests.getValue("status is 404").state)
    val error = "Error: Expected 404\n  at <anonymous> (${File(dir, "requests.http")}:5)"
    assertEquals(error, tests.getValue("status is 404").errorMessage)
    assertContains(tree.console.text, "[passed] status is 200\n[failed] status is 404: $error\n")
  }

  @Test
  fun `a syntax error in a handler is reported at its line in the request file`() {
    val console = runConsole("""
      GET $base/hello

      > {%
        client.log("a";
      %}
    """.trimIndent()) as HttpResponseConsoleView
    assertContains((console.responseHandlerConsoleInfo!!.view as ConsoleViewImpl).text, "${File(dir, "requests.http")}:4")
  }

  @Test
  fun `a handler from a js file imports a module`() {
    File(dir, "lib.js").writeText("export function tokenOf(body) { return body.echo.token.toUpperCase(); }")
    // handler.js imports lib.js by a path relative to itself, and the uppercased "ABC" in the next
    // request shows the module's function ran.
    File(dir, "handler.js").writeText("import { tokenOf } from \"./lib.js\";\nclient.global.set(\"token\", tokenOf(response.body));")
    run("""
      POST $base/echo

      {"token": "abc"}

      > handler.js

      ###
      GET $base/hello?token={{token}}
    """.trimIndent())
    assertEquals("GET /hello?token=ABC", received[1])
  }

  @Test
  fun `jsonPath reads a JSON body`() {
    // The path picks items[1].name from the echoed body, which is "b".
    run("""
      POST $base/echo

      {"items": [{"name": "a"}, {"name": "b"}]}

      > {% client.global.set("second", jsonPath(response.body, "$.echo.items[1].name")); %}

      ###
      GET $base/hello?second={{second}}
    """.trimIndent())
    assertEquals("GET /hello?second=b", received[1])
  }
}
