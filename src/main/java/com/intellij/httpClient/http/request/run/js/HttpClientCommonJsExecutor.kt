/*
 * Declares one suspending operation that runs a script with an optional log printer, request
 * elements, global variables and a source line offset, and returns a map keyed by strings.
 */
package com.intellij.httpClient.http.request.run.js

import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.preScript.HttpClientRequestElementsProvider

interface HttpClientCommonJsExecutor {
  suspend fun execute(
    script: String,
    logPrinter: HttpClientOutputPrinter?,
    requestElementsProvider: HttpClientRequestElementsProvider,
    globalVariables: HttpRequestGlobalContext.HttpClientVariables,
    sourceLineOffset: Int,
  ): Map<String, Any?>
}
