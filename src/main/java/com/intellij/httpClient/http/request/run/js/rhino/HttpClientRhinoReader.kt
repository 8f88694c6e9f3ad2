package com.intellij.httpClient.http.request.run.js.rhino

import com.intellij.httpClient.http.request.run.HttpClientTest
import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsContext
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.Scriptable

/** Reads what a script left in its `client` object: the global variables and the tests. */
object HttpClientRhinoReader {
  /** The `client.global` variables, by name. */
  @JvmStatic
  fun readVariables(client: NativeObject, scope: Scriptable): Map<String, String> {
    // A missing or non-object `global` or `vars` gives an empty map. Values use JS string
    // conversion: 1 gives "1".
    val vars = (client.get("global", scope) as? NativeObject)?.get("vars", scope) as? NativeObject ?: return emptyMap()
    return vars.entries.associate { (name, value) -> name.toString() to Context.toString(value) }
  }

  /**
   * The tests of `client.test`, in the order they were defined. Each entry holds its name, its function and the
   * script stack where it was defined; the line is taken from the frame of the handler script.
   */
  @JvmStatic
  fun readTests(client: NativeObject, context: HttpClientCommonJsContext<Context>, scope: Scriptable, sourceFileUrl: String?,
                lineOffset: Int, loadedModules: Set<String>): List<HttpClientTest> {
    val tests = client.get("tests", scope) as? NativeArray ?: return emptyList()
    return tests.map { entry ->
      entry as NativeObject
      val stack = Context.toString(entry.get("stack", entry))
      val line = STACK_LINE.findAll(stack).firstOrNull { it.groupValues[1] == HttpClientRhinoHandler.currentSourceName }
                   ?.groupValues?.get(2)?.toInt()?.minus(lineOffset) ?: -1
      HttpClientRhinoTest(Context.toString(entry.get("name", entry)), entry.get("func", entry) as Function, context,
                          sourceFileUrl, line, lineOffset, loadedModules)
    }
  }

  /**
   * Greedy, so the last colon splits: "at C:/a.js:12" gives "C:/a.js" and 12.
   */
  private val STACK_LINE = Regex("""at (.+):(\d+)""")
}
