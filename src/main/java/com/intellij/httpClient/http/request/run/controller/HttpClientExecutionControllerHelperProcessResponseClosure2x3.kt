/*
 * Brackets one response-handler run between the process handler's started and finished signals.
 * The handler receives the console's two printers and a flag saying whether the console is a
 * single-response console.
 */
package com.intellij.httpClient.http.request.run.controller

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.run.HttpRequestNotifications
import com.intellij.httpClient.http.request.run.console.single.HttpSingleResponseConsole
import kotlinx.coroutines.CoroutineScope

// Runs the response handler; failures are shown as a warning balloon.
internal class HttpClientExecutionControllerHelperProcessResponseClosure2x3(
  private val controller: HttpClientExecutionController,
  private val response: CommonClientResponse,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Both nullable handlers must be set before invocation; a null here throws before the try, so
    // no finished signal is sent.
    controller.myProcessHandler!!.responseHandlerStarted()
    try {
      try {
        controller.myResponseHandler!!.handle(controller.myProject, response, controller.myConsole.responseHandlerPrinter,
                                            controller.myConsole.responseHandlerTestPrinter,
                                            controller.myConsole is HttpSingleResponseConsole)
      }
      catch (e: ExecutionException) {
        // Only ExecutionException is caught; any other exception still runs the finally block and
        // then propagates.
        HttpRequestNotifications.showWarningBalloon(controller.myProject, HttpClientExecutorBundle.message("rest.client.cannot.execute.response.handler.failed.title"), e.message!!)
      }
    }
    finally {
      // Because this sits in finally, the finished signal and the completion callback run whether
      // the handler succeeds or throws.
      controller.myProcessHandler!!.responseHandlerFinished()
      controller.myOnRequestFinished.run()
    }
  }
}
