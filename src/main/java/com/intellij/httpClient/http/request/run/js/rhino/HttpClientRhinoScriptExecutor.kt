/*
 * Runs one script through Rhino from a coroutine, with a prelude and a template built first.
 * execute stores the output printer on the inherited handler state, compiles the prelude, wraps
 * the script, checks for cancellation, then runs a block object holding all prepared pieces inside
 * a JS context tied to the caller's job. readVariables turns a nested variables.vars object from a
 * script result into a Kotlin map.
 */
package com.intellij.httpClient.http.request.run.js.rhino

import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsContext
import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsExecutor
import com.intellij.httpClient.http.request.run.preScript.HttpClientRequestElementsProvider
import com.intellij.openapi.progress.checkCanceled
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.Scriptable

class HttpClientRhinoScriptExecutor(val sourceFile: VirtualFile) : HttpClientRhinoHandler(), HttpClientCommonJsExecutor {
  override suspend fun execute(
    script: String,
    logPrinter: HttpClientOutputPrinter?,
    requestElementsProvider: HttpClientRequestElementsProvider,
    globalVariables: HttpRequestGlobalContext.HttpClientVariables,
    sourceLineOffset: Int
  ): Map<String, Any?> {
    // Inherited handler state, so a later execute on the same instance replaces it.
    printer = logPrinter

    val preScriptHandler = compilePrelude("js-rhino-pre-script-handler.js")
    // The shift returned here is handed unchanged to the block object with the module.
    val (jsModule, shift) = initScript(
      script = script,
      fileName = "js-rhino-pre-script-handler-template.js",
      sourceFile = sourceFile,
      sourceLineOffset = sourceLineOffset
    )

    // Runs before the JS context exists, so a cancelled call never enters it.
    checkCanceled()

    val job = currentCoroutineContext().job
    // Enters the Rhino Context on a dedicated single thread, since a Rhino Context is bound to
    // the thread that entered it; the returned context is closed by use, which also covers the
    // executor and its token, and a failed start gives both back at once.
    return HttpClientCommonJsContext.create(job).use {
      withContext(
        it.asCoroutineContext(),
        HttpClientRhinoScriptExecutorExecuteClosure2x1(
          this@HttpClientRhinoScriptExecutor,
          requestElementsProvider,
          globalVariables,
          jsModule,
          shift,
          preScriptHandler
        )
      )
    }
  }

  internal fun readVariables(obj: NativeObject, scope: Scriptable): Map<String, Any> {
    // Missing or non-object variables or vars gives an empty map; a null value becomes the string
    // "null", and keys go through toString, so key 1 becomes "1".
    return buildMap {
      (obj.get("variables", scope) as? NativeObject)?.let { variables ->
        (variables.get("vars", scope) as? NativeObject)?.let { vars ->
          vars.entries.forEach { (key, value) ->
            put(key.toString(), value ?: "null")
          }
        }
      }
    }
  }
}
