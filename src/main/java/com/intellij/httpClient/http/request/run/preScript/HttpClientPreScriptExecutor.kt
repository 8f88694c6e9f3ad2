/*
 * Runs a pre-request script by handing it to an executor that HttpRequestExecutionHelperService
 * picks for the source file. execute passes every argument through unchanged and returns the
 * variable map that the executor produces.
 */
package com.intellij.httpClient.http.request.run.preScript

import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsExecutor
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VirtualFile

/** Runs pre-request scripts with the executor provided for the target [sourceFile] **/
class HttpClientPreScriptExecutor(val sourceFile: VirtualFile) : HttpClientCommonJsExecutor {
  /**
   * The executor is looked up once, when the object is built, so every execute call on this
   * instance reuses the executor chosen for sourceFile.
   */
  private val executor = service<HttpRequestExecutionHelperService>().preScriptExecutor(sourceFile)

  /**
   * The returned map is whatever the delegate returns; nothing is added or filtered here.
   */
  override suspend fun execute(
    script: String,
    logPrinter: HttpClientOutputPrinter?,
    requestElementsProvider: HttpClientRequestElementsProvider,
    globalVariables: HttpRequestGlobalContext.HttpClientVariables,
    sourceLineOffset: Int
  ): Map<String, Any?> =
    executor.execute(script, logPrinter, requestElementsProvider, globalVariables, sourceLineOffset)
}
