/*
 * Lazily yields the variables in a request target's host, port and absolute path, in that order.
 * HttpClientEndpointsSidePanel.isRequestValid only asks whether any exist. A missing target or a
 * missing part contributes nothing.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpVariable

internal class HttpClientEndpointsSidePanelIsRequestValidVariablesClosure(private val request: HttpRequest) :
  suspend (SequenceScope<HttpVariable>) -> Unit {

  override suspend fun invoke(scope: SequenceScope<HttpVariable>) {
    // yieldAll may only be called on the receiver of a restricted suspend lambda
    val yieldVariables: suspend SequenceScope<HttpVariable>.() -> Unit = {
      val requestTarget = request.requestTarget
      requestTarget?.host?.let { yieldAll(it.variableList) }
      requestTarget?.port?.let { yieldAll(it.variableList) }
      requestTarget?.pathAbsolute?.let { yieldAll(it.variableList) }
    }
    yieldVariables.invoke(scope)
  }
}
