/*
 * Bundles the post-response steps for one request as a suspend function. It notifies the processor
 * first, then the console history, then the project-level history manager inside a write action.
 */
package com.intellij.httpClient.http.request.run.controller

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager
import com.intellij.httpClient.http.request.run.HttpRequestPostProcessor
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult
import com.intellij.openapi.application.writeAction
import kotlinx.coroutines.CoroutineScope

// Notifies the processor about the executed response and records the request in the history.
internal class HttpClientExecutionControllerHelperProcessResponseClosure2x2(
  private val processor: HttpRequestPostProcessor,
  private val responseFile: HttpRequestResponseFileResult,
  private val controller: HttpClientExecutionController,
  private val request: CommonClientRequest,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    processor.onResponseExecuted(responseFile)
    controller.myConsole.addToHistory(request)
    writeAction {
      // Only an ExactFile result supplies a file name; any other result records the request with a
      // null file.
      val file = (responseFile as? HttpRequestResponseFileResult.ExactFile)?.fileName
      HttpRequestHistoryManager.getInstance(controller.myProject).addToHistory(request, file)
    }
  }
}
