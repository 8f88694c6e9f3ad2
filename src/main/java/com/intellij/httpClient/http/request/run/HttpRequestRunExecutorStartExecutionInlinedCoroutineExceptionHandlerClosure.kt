/*
 * Handles an uncaught coroutine exception for a request run by showing an error response in the
 * executor's console, raising an error balloon, and then marking the run as finished.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.run.console.HttpResponsePresentation
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class HttpRequestRunExecutorStartExecutionInlinedCoroutineExceptionHandlerClosure(key: CoroutineExceptionHandler.Key,
                                                                                         private val executor: HttpRequestRunExecutor) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    // Exceptions without a message get a localized unknown-error text here, while the balloon
    // below gets an empty string instead.
    val message = exception.message ?: RestClientBundle.message("rest.client.unknown.error")
    executor.console.setErrorResponse(null, HttpResponsePresentation.createErrorResponse(message))
    HttpRequestNotifications.showErrorBalloon(executor.project, RestClientBundle.message("rest.client.request.execute.notification"), exception.message ?: "")
    executor.processHandler.onRunFinished()
  }
}
