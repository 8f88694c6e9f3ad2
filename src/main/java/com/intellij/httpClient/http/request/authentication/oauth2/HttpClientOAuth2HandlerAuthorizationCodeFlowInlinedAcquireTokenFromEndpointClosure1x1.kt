/*
 * Configures, but does not send, the token request of the authorization code grant as a
 * form-encoded POST to url. The body order is: client_id unless BASIC, client_secret for IN_BODY,
 * then grant_type, code, redirect_uri when set, code_verifier when given, and finally the custom
 * parameters marked for TOKEN use. Under BASIC the client id and secret go as Basic auth data
 * rather than form fields.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.RestClientRequestBuilder
import com.intellij.httpClient.execution.auth.HttpClientAuthData
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.auth.HttpRequestAuthScope
import com.intellij.httpClient.http.request.authentication.formUrlencodedBody
import com.intellij.httpClient.http.request.environment.auth.oauth2.ClientAuthentication
import com.intellij.httpClient.http.request.environment.auth.oauth2.CustomParameter
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantType
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config

// Builds the token endpoint request of the authorization code grant.
class HttpClientOAuth2HandlerAuthorizationCodeFlowInlinedAcquireTokenFromEndpointClosure1x1(
  private val url: String,
  private val clientAuthInfo: OAuth2Config,
  private val authInfo: OAuth2Config,
  private val authCode: String,
  private val authorizationCodeInfo: GrantType.AuthorizationCode,
  private val codeVerifier: String?
) : (RestClientRequestBuilder) -> Unit {

  override fun invoke(requestBuilder: RestClientRequestBuilder): Unit = with(requestBuilder) {
    withMethod("POST")
    withTextToSend(formUrlencodedBody(buildList {
      if (clientAuthInfo.clientAuthMethod != ClientAuthentication.BASIC) {
        add("client_id" to clientAuthInfo.clientId)
      }
      if (clientAuthInfo.clientAuthMethod == ClientAuthentication.IN_BODY) {
        // The !! throws if IN_BODY is chosen with no secret.
        add("client_secret" to clientAuthInfo.clientSecret!!)
      }

      add("grant_type" to "authorization_code")
      add("code" to authCode)
      // A null redirect URL leaves redirect_uri out of the form entirely.
      authorizationCodeInfo.redirectUrl?.let { add("redirect_uri" to it) }
      // The verifier is added only when one was supplied; null means the form carries no
      // code_verifier.
      if (codeVerifier != null) {
        add("code_verifier" to codeVerifier)
      }
      // Custom parameters come last, so they follow the fixed grant fields in the encoded body.
      addAll(authInfo.customParameters.filter { it.usage.satisfies(CustomParameter.Usage.TOKEN) }.map { (name, value) -> name to value })
    }))
    withHeader("Content-Type", "application/x-www-form-urlencoded")
    withUrl(url)
    // The when covers every ClientAuthentication value; NONE and IN_BODY add no auth data because
    // their credentials, if any, are already in the body.
    when (clientAuthInfo.clientAuthMethod) {
      ClientAuthentication.BASIC -> withAuthData(HttpClientAuthData(
        HttpRequestAuthScope("Basic"),
        HttpRequestAuthCredentials.UsernamePassword(
          clientAuthInfo.clientId,
          clientAuthInfo.clientSecret!!
        )))
      ClientAuthentication.IN_BODY, ClientAuthentication.NONE -> Unit
    }
  }
}
