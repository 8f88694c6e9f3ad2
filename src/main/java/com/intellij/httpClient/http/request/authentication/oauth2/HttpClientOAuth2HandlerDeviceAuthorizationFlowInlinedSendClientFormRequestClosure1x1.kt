/*
 * Fills in a request builder for a form-encoded POST to the given url, where the client
 * credentials go depending on clientAuthMethod. authInfo supplies the client id, secret and
 * method. authInfoInlined supplies the scope and custom parameters. For BASIC the id and secret
 * are attached as auth data instead of form fields. IN_BODY sends both in the form, and NONE sends
 * only client_id.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.RestClientRequestBuilder
import com.intellij.httpClient.execution.auth.HttpClientAuthData
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.auth.HttpRequestAuthScope
import com.intellij.httpClient.http.request.authentication.formUrlencodedBody
import com.intellij.httpClient.http.request.environment.auth.oauth2.ClientAuthentication
import com.intellij.httpClient.http.request.environment.auth.oauth2.CustomParameter
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config

internal class HttpClientOAuth2HandlerDeviceAuthorizationFlowInlinedSendClientFormRequestClosure1x1(val url: String, val authInfo: OAuth2Config, val authInfoInlined: OAuth2Config) : (RestClientRequestBuilder) -> Unit {
  override fun invoke(builder: RestClientRequestBuilder) {
    builder.withMethod("POST")
    val params = buildList {
      // BASIC omits client_id here because it is sent as the Basic username below.
      if (authInfo.clientAuthMethod != ClientAuthentication.BASIC) add("client_id" to authInfo.clientId)
      // IN_BODY requires a non-null clientSecret; the !! throws otherwise.
      if (authInfo.clientAuthMethod == ClientAuthentication.IN_BODY) add("client_secret" to authInfo.clientSecret!!)
      authInfoInlined.scope?.let { add("scope" to it) }
      // Only custom parameters whose usage satisfies AUTH are sent; e.g. IN_BODY with scope "read"
      // yields client_id, client_secret, scope in that order.
      addAll(authInfoInlined.customParameters.filter { it.usage.satisfies(CustomParameter.Usage.AUTH) }.map { (name, value) -> name to value })
    }

    builder.withTextToSend(formUrlencodedBody(params))
    builder.withHeader("Content-Type", "application/x-www-form-urlencoded")
    builder.withUrl(url)

    when (authInfo.clientAuthMethod) {
      // BASIC also requires a non-null clientSecret.
      ClientAuthentication.BASIC -> builder.withAuthData(HttpClientAuthData(HttpRequestAuthScope("Basic"),
                                                                                   HttpRequestAuthCredentials.UsernamePassword(
                                                                                     authInfo.clientId,
                                                                                     authInfo.clientSecret!!)))
      ClientAuthentication.IN_BODY,
      ClientAuthentication.NONE -> {
      }
    }
  }
}
