package com.intellij.httpClient.http.request.run.controller

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.authentication.AuthFlowError
import com.intellij.httpClient.http.request.authentication.AuthPreparationResult
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import com.intellij.httpClient.http.request.run.HttpRequestPostProcessor
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult
import com.intellij.httpClient.http.request.run.console.HttpResponseConsole
import com.intellij.httpClient.http.request.run.info.HttpRunRequestInfo
import com.intellij.httpClient.http.request.run.info.httpClientRequestElementsProvider
import com.intellij.httpClient.http.request.run.preScript.HttpClientPreRequestHandler
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableSessionSubstitutorImpl
import com.intellij.openapi.application.readAction
import kotlinx.coroutines.CoroutineScope

/** Tells the console of the request [requestId] where its response was saved, so it prints the response. */
class HttpRequestConsolePostProcessor(private val requestId: String, private val console: HttpResponseConsole) : HttpRequestPostProcessor {
  override fun onResponseExecuted(responseFile: HttpRequestResponseFileResult?) = console.onResponseFileCreated(requestId, responseFile)
}

/**
 * The environment whose authorizations the request needs prepared before it is sent. The authorization flows are not
 * part of this client yet, so there is none.
 */
internal fun retrieveAuthIfExists(requestInfo: HttpRunRequestInfo): HttpAuthAwareEnvironment? = null

/** Prepares the authorizations of the request in [authEnvironment]; without authorization flows that fails. */
internal class HttpClientExecutionControllerHelperExecuteRequestAuthenticationResultClosure2x1(
  private val controller: HttpClientExecutionController,
  private val authEnvironment: HttpAuthAwareEnvironment,
) : suspend (CoroutineScope) -> AuthPreparationResult? {
  override suspend fun invoke(scope: CoroutineScope): AuthPreparationResult =
    AuthPreparationResult(listOf(AuthFlowError(RestClientBundle.message("http.client.auth.not.available"))), emptyList())
}

/**
 * Runs the pre-request script of the request, printing to the console's pre-request output; the variables it sets
 * are used by the request.
 */
internal class HttpClientExecutionControllerHelperExecuteRequestClosure2x1(
  private val preRequestHandler: HttpClientPreRequestHandler,
  private val controller: HttpClientExecutionController,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val substitutor = controller.myRequestInfo.variableSubstitutor
    val elementsProvider = readAction { httpClientRequestElementsProvider(controller.myRequestPointer, substitutor) }
    val variables = preRequestHandler.execute(controller.myProject, elementsProvider, controller.myConsole.preRequestHandlerPrinter)
    (substitutor as? HttpRequestVariableSessionSubstitutorImpl)?.setSessionVariables(variables)
  }
}
