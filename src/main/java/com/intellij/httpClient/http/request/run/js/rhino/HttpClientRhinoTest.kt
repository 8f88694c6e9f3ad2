/*
 * Runs a test function defined by a script in Rhino. It runs on the coroutine context of the
 * shared context, creates a Rhino context with standard objects, and calls the function with no
 * arguments. Rhino errors go to a path-correcting thrower that gets the source URL, line offset
 * and loaded modules. Elapsed time is logged at debug level whether the run succeeds or fails. The
 * test also gives a location hint built from its creation line.
 */
package com.intellij.httpClient.http.request.run.js.rhino

import com.intellij.httpClient.http.request.run.HttpClientTest
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService
import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsContext
import com.intellij.httpClient.http.request.run.js.jsContext
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.ArrayUtil
import kotlinx.coroutines.withContext
import org.mozilla.javascript.Function
import org.mozilla.javascript.RhinoException

private val LOG = logger<HttpClientRhinoTest<*>>()

internal class HttpClientRhinoTest<T>(
  override val name: String,
  private val myFunction: Function,
  private val myContext: HttpClientCommonJsContext<T>,
  private val mySourceFileUrl: String?,
  private val myCreationLineNumber: Int,
  private val myLineOffset: Int,
  private val loadedModules: Set<String>,
) : HttpClientRhinoHandler(), HttpClientTest {

  override suspend fun run() {
    val startTime = System.currentTimeMillis()
    try {
      try {
        withContext(myContext.asCoroutineContext()) {
          val cx = jsContext()
          // A new scope is built on every run and passed as both scope and `this`.
          val scope = cx.initStandardObjects()
          myFunction.call(cx, scope, scope, ArrayUtil.EMPTY_OBJECT_ARRAY)
        }
      }
      catch (e: RhinoException) {
        // Only RhinoException is passed to the path correction; other exceptions propagate
        // unchanged.
        throwRhinoExceptionWithCorrectPath(e, mySourceFileUrl, myLineOffset, loadedModules)
      }
    }
    finally {
      // Timing sits in finally so failed runs are timed too, and the check skips building the
      // message when debug is off.
      if (LOG.isDebugEnabled) {
        val totalTime = System.currentTimeMillis() - startTime
        LOG.debug("Finished Rhino execution in ${totalTime}ms")
      }
    }
  }

  override val locationHint: String?
    get() {
      // Values below 1 give no hint; the service gets the number minus one, so 5 becomes 4.
      if (myCreationLineNumber < 1) return null
      val url = mySourceFileUrl ?: return null
      val service = HttpRequestExecutionHelperService.getInstance() ?: return null

      return service.getTestLocationHint(url, myCreationLineNumber - 1)
    }
}
