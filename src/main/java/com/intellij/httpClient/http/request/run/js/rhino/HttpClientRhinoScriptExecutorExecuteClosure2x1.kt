/*
 * Runs a JavaScript handler under Rhino as a suspendable closure and returns the request variables
 * the handler produced. The invoke method builds a scope of standard objects, runs a prelude with
 * the provider objects bound as "__args", and adds dynamic variables. It then executes the module,
 * which must define "jsHandler". Calling that handler must yield an object holding "request" and
 * "client" objects. The client object replaces the shared global variables and the request object
 * becomes the result.
 */
package com.intellij.httpClient.http.request.run.js.rhino

import com.intellij.httpClient.http.request.run.CommonJsScript
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.js.CommonJsModule
import com.intellij.httpClient.http.request.run.js.jsContext
import com.intellij.httpClient.http.request.run.preScript.HttpClientPreScriptCryptoSupport
import com.intellij.httpClient.http.request.run.preScript.HttpClientRequestElementsProvider
import com.intellij.openapi.progress.checkCanceled
import com.intellij.util.ArrayUtil
import kotlinx.coroutines.CoroutineScope

import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.Script

internal class HttpClientRhinoScriptExecutorExecuteClosure2x1(
  private val executor: HttpClientRhinoScriptExecutor,
  private val requestElementsProvider: HttpClientRequestElementsProvider,
  private val globalVariables: HttpRequestGlobalContext.HttpClientVariables,
  private val jsModule: CommonJsModule<Script>,
  private val lineOffset: Int,
  private val prelude: CommonJsScript<Script>,
) : suspend (CoroutineScope) -> Map<String, Any?> {

  /**
   * Because of with(executor), calls such as jsContext, initStdLib, prepareAndExec, readVariables
   * and sourceFile resolve against the executor.
   */
  override suspend fun invoke(coroutineScope: CoroutineScope): Map<String, Any?> = with(executor) {
    val context: Context = jsContext()
    val baseScope = context.initStandardObjects()
    initStdLib(context, baseScope)

    val argsToRegister = mapOf("elementsProvider" to requestElementsProvider,
                               "cryptoSupport" to HttpClientPreScriptCryptoSupport(),
                               "global" to toVariablesArray(globalVariables, baseScope),
                               "requestElementsProvider" to requestElementsProvider)

    // The prelude runs while the argument map is bound as "__args", so it can reach the providers
    // and the global variables array.
    baseScope.runWithObjectInScope("__args", argsToRegister) {
      prelude.raw.exec(context, baseScope)
    }

    HttpClientHandlerDynamicVariablesSupport(
      requestElementsProvider.project,
      context,
      requestElementsProvider.environment
    ).addVariablesToScope(baseScope)

    // The user code modules returned here are kept so a RhinoException can be rethrown against the
    // source file and the lineOffset.
    val (scope, userCodeModules) = prepareAndExec(jsModule, baseScope)

    checkCanceled()
    // A missing or non-function jsHandler ends the run through throwScriptInInvalidStateError
    // before any variables change.
    val requestHandler = scope.get("jsHandler", scope) as? Function ?: throwScriptInInvalidStateError()

    try {
      val result = requestHandler.call(context, scope, scope, ArrayUtil.EMPTY_OBJECT_ARRAY) as? NativeObject ?: throwScriptInInvalidStateError()

      val requestVariablesObject = (result["request"] as? NativeObject) ?: throwScriptInInvalidStateError()
      val globalVariablesObject = (result["client"] as? NativeObject) ?: throwScriptInInvalidStateError()

      checkCanceled()
      val newGlobalVariables = HttpClientRhinoReader.readVariables(globalVariablesObject, scope)
      // All client variables are read before clearAll, so a failed read leaves the globals
      // unchanged, and names the script dropped do not survive.
      globalVariables.clearAll()
      for ((name, value) in newGlobalVariables) {
        globalVariables.set(name, value)
      }

      readVariables(requestVariablesObject, scope)
    }
    catch (e: RhinoException) {
      throwRhinoExceptionWithCorrectPath(e, sourceFile.presentableUrl, lineOffset, userCodeModules)
    }
    finally {
      // leave the Rhino context entered for this script run
      if (Context.getCurrentContext() != null) {
        Context.exit()
      }
    }
  }
}
