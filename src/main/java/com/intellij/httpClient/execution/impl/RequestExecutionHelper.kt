/*
 * Runs one HTTP client request for a RunContext: it finds the execution support that matches the
 * request context, converts the PSI-backed request under a read action, prepares it, then passes
 * it to the support's handler and attaches the elapsed time to the response. Each stage returns a
 * PartialResult, so a missing support, a validation failure or an exception from the handler stage
 * reaches the caller as an Error rather than being thrown. The listener's onStart is called only
 * after the request has been assembled. Timing starts just before the handler runs and ends when
 * the result is converted.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.flatMap
import com.intellij.httpClient.executor.util.mapSuspend
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.util.IntellijInternalApi

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@IntellijInternalApi
internal suspend fun RunContext.tryExecuteRequest(
  requestContext: RequestContext,
): PartialResult.ConcreteResult<RequestExecutionResult, Exception> {
  // When no support matches the context, nothing runs and the caller gets a validation error
  // carrying a bundle message.
  val executionSupport = RequestExecutionSupport.forContext(requestContext)
                         ?: return PartialResult.Error(HttpRequestValidationException(HttpClientExecutorBundle.message(
                           "rest.client.request.executor.not.found")))


  return executeRequest(executionSupport)
}

private suspend fun <RequestType : CommonClientRequest> RunContext.executeRequest(
  support: RequestExecutionSupport<RequestType>,
): PartialResult.ConcreteResult<RequestExecutionResult, Exception> {
  val result = assembleRequest(support)
    .flatMap {
      // onStart is signalled after assembly, so listeners hear nothing about requests that fail
      // conversion.
      listener.onStart()
      executeRequestAndGetResponse(support, it)
    }

  return result.map { it.toRequestExecutionResult() }
}


private suspend fun <RequestType : CommonClientRequest> RunContext.assembleRequest(
  executionSupport: RequestExecutionSupport<RequestType>,
): PartialResult.ConcreteResult<RequestType, HttpRequestValidationException> {
  // Only HttpRequestValidationException is turned into an Error here; any other exception from the
  // conversion escapes this function.
  val request = readAction {
    try {
      val request = executionSupport.requestConverter.psiToCommonRequest(requestInfo.requestPointer,
                                                                         requestInfo.variableSubstitutor as HttpRequestVariableSubstitutor)
      PartialResult.Success(request)
    }
    catch (exception: HttpRequestValidationException) {
      Logger.getInstance(RunContext::class.java).info(exception)
      PartialResult.Error(exception)
    }
  }

  // Preparation runs after the read action has finished, as a suspending step applied through
  // mapSuspend to the converted request.
  return request.mapSuspend { executionSupport.requestConverter.prepareRequestForExecution(it) }
}

private suspend fun <RequestType : CommonClientRequest> RunContext.executeRequestAndGetResponse(
  executionSupport: RequestExecutionSupport<RequestType>,
  request: RequestType,
): PartialResult.ConcreteResult<ExecutionResult<RequestType>, Exception> {
  val requestHandler = executionSupport.requestHandler
  return try {
    // Environment setup is inside the try, so its exceptions are logged and returned as an Error,
    // just like execution failures.
    requestHandler.prepareExecutionEnvironment(request, this)

    // The start time is taken after environment setup, so setup time is not counted in the
    // execution time.
    val requestStartTime = System.currentTimeMillis()
    // Suspending handlers stay on the caller's dispatcher; blocking handlers move to
    // Dispatchers.IO and run under coroutineToIndicator, so their indicator-based code sees
    // coroutine cancellation.
    val response = if (requestHandler is RequestHandler.Suspending) {
      withContext(CoroutineName("Executing abstract request")) {
        requestHandler.executeSuspend(request, this@executeRequestAndGetResponse)
      }
    }
    else {
      withContext(Dispatchers.IO + CoroutineName("Executing abstract request")) {
        coroutineToIndicator {
          requestHandler.execute(request, this@executeRequestAndGetResponse)
        }
      }
    }

    PartialResult.Success(ExecutionResult(request, response, requestStartTime))
  }
  catch (e: Exception) {
    Logger.getInstance(RunContext::class.java).info(e)
    PartialResult.Error(e)
  }
}

private fun ExecutionResult<*>.toRequestExecutionResult(): RequestExecutionResult {
  val (request, response, start) = this
  // Elapsed time is measured when the result is converted, for example a start of 1000 and a
  // current time of 1250 give 250 ms. That value is written into the response object.
  val requestExecutionTime = System.currentTimeMillis() - start
  response.executionTime = requestExecutionTime
  return RequestExecutionResult(request, response)
}
