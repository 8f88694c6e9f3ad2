/*
 * Holds the controller and an authentication flow log, and when invoked as a suspend function with
 * a coroutine scope, passes that log to the console's authorization notification.
 */
package com.intellij.httpClient.http.request.run.controller

import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import kotlinx.coroutines.CoroutineScope

internal class HttpClientExecutionControllerHelperExecuteRequestClosure2x3x1(
  private val controller: HttpClientExecutionController,
  private val authLog: List<AuthFlowLogEntry>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    controller.myConsole.notifyAboutAuthorization(authLog)
  }
}
