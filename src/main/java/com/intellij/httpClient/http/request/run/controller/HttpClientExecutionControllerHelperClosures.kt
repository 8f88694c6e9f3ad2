package com.intellij.httpClient.http.request.run.controller

import com.intellij.httpClient.http.request.authentication.AuthPreparationResult
import com.intellij.httpClient.http.request.authentication.prepareAuthForRequest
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
  /**
   * A null responseFile is passed on as is; the console is told for this requestId either way.
   */
  override fun onResponseExecuted(responseFile: HttpRequestResponseFileResult?) = console.onResponseFileCreated(requestId, responseFile)
}

/**
 * The environment the request runs in, when it can hold auth configurations: the authorizations that the request's
 * `{{$auth.token("id")}}` variables name are prepared in it before the request is sent.
 */
internal fun retrieveAuthIfExists(requestInfo: HttpRunRequestInfo): HttpAuthAwareEnvironment? =
  (requestInfo.variableSubstitutor as? HttpRequestVariableSessionSubstitutorImpl)?.getEnvironment() as? HttpAuthAwareEnvironment

/**
 * Runs the authorization flows of the request in [authEnvironment] (a stored token is reused or refreshed); null when
 * the request needs none.
 */
internal class HttpClientExecutionControllerHelperExecuteRequestAuthenticationResultClosure2x1(
  private val controller: HttpClientExecutionController,
  private val authEnvironment: HttpAuthAwareEnvironment,
) : suspend (CoroutineScope) -> AuthPreparationResult? {
  /**
   * Null when the request names no authorization to prepare.
   */
  override suspend fun invoke(scope: CoroutineScope): AuthPreparationResult? =
    prepareAuthForRequest(controller.myRequestPointer, authEnvironment)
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
    // The same substitutor receives the script's variables below, so the request then sees them.
    val substitutor = controller.myRequestInfo.variableSubstitutor
    // Request elements come from PSI, so they are read inside a read action.
    val elementsProvider = readAction { httpClientRequestElementsProvider(controller.myRequestPointer, substitutor) }
    // Script output goes to the console's pre-request printer; the returned variables become
    // session variables.
    val variables = preRequestHandler.execute(controller.myProject, elementsProvider, controller.myConsole.preRequestHandlerPrinter)
    (substitutor as? HttpRequestVariableSessionSubstitutorImpl)?.setSessionVariables(variables)
  }
}
