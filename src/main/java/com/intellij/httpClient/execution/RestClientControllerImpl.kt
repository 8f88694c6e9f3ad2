/*
 * Runs a request asynchronously when the user triggers it. onGoButtonClick picks a coroutine
 * scope, bundles the inputs into a RunContext and a RequestContext, and hands both to
 * executeRequest. That method launches a coroutine that calls lateInitialize and then
 * tryExecuteRequest. Errors go to the listener on the EDT, and successes go to
 * processResponseBody.
 */
package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.execution.impl.tryExecuteRequest
import com.intellij.httpClient.executor.util.onError
import com.intellij.httpClient.executor.util.onSuccess
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.info.HttpRunRequestInfo
import com.intellij.httpClient.util.LateInitializable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import com.intellij.openapi.project.Project
import kotlin.jvm.JvmField
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

open class RestClientControllerImpl(
  protected val project: Project,
  protected val mySettings: HttpRequestRunConfiguration.Settings?,
  @JvmField
  val myProcessHandler: HttpClientRequestProcessHandler?,
  private var myDebugMode: Boolean
) : RestClientController, LateInitializable {

  override fun lateInitialize() {}

  @Deprecated("Everything should be done in response processing")
  @ApiStatus.ScheduledForRemoval
  protected open fun addToHistory(
    project: Project,
    request: CommonClientRequest,
    response: CommonClientResponse?,
  ) {
  }

  override fun onGoButtonClick(requestInfo: HttpRunRequestInfo, withProgress: Boolean, responseListener: RestClientResponseListener) {

    // The process handler's scope is used when a handler exists. Otherwise the request runs in the
    // project-level service scope on the httpClientTasks dispatcher.
    val coroutineScope = myProcessHandler?.coroutineScope ?: HttpClientCoroutinesService.getInstance(project).scope(
      Dispatchers.httpClientTasks)

    val requestExecutionScope = coroutineScope

    val runContext = RunContext(project, requestInfo, responseListener, mySettings, myProcessHandler, requestExecutionScope)

    val requestContext = RequestContext(runContext.requestInfo.requestMethod, myDebugMode, runContext.requestInfo.requestScheme)

    executeRequest(runContext, requestContext)
  }

  private fun executeRequest(runContext: RunContext, requestContext: RequestContext) {
    runContext.requestExecutionScope.launch {
      // This runs inside the launched coroutine before every request, not once per instance, so an
      // override must tolerate repeated calls.
      lateInitialize()

      runContext.tryExecuteRequest(requestContext)
        .onError { error ->
          if (error is RuntimeExceptionWithAttachments) {
            throw error
          }
          // Only the error callback is switched to the EDT. The default Throwable overload then
          // passes error.toString() to the String overload.
          withContext(Dispatchers.EDT) {
            runContext.listener.onErrorResponse(error)
          }
        }
        .onSuccess { requestExecutionResult ->
          val (request, response) = requestExecutionResult

          // The name only labels this coroutine stage; the dispatcher stays that of the launching
          // scope.
          withContext(CoroutineName("Processing response")) {
            processResponseBody(runContext, request, response)
          }
        }
    }
  }
}
