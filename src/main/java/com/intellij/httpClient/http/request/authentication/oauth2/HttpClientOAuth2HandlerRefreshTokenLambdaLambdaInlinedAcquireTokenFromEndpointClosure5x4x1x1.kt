package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.RestClientRequestBuilder
import com.intellij.httpClient.execution.auth.HttpClientAuthData
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.auth.HttpRequestAuthScope
import com.intellij.httpClient.http.request.authentication.formUrlencodedBody
import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo
import com.intellij.httpClient.http.request.environment.auth.oauth2.ClientAuthentication
import com.intellij.httpClient.http.request.environment.auth.oauth2.CustomParameter
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config

/**
 * Builds the refresh request (RFC 6749, 6): the client fields, `grant_type=refresh_token`, the stored refresh token,
 * the scope, then the custom parameters meant for the token request. The stored auth must hold a refresh token.
 */
internal class HttpClientOAuth2HandlerRefreshTokenLambdaLambdaInlinedAcquireTokenFromEndpointClosure5x4x1x1(
  private val url: String,
  private val oAuth2Config: OAuth2Config,
  private val oAuth2ConfigInlined: OAuth2Config,
  private val storedOauth2: HttpClientStoredAuthInfo.OAuth2,
  private val authConfig: OAuth2Config,
) : (RestClientRequestBuilder) -> Unit {
  override fun invoke(builder: RestClientRequestBuilder) {
    builder.withMethod("POST")
    val params = buildList {
      if (oAuth2Config.clientAuthMethod != ClientAuthentication.BASIC) {
        add("client_id" to oAuth2Config.clientId)
      }
      if (oAuth2Config.clientAuthMethod == ClientAuthentication.IN_BODY) {
        add("client_secret" to oAuth2Config.clientSecret!!)
      }
      add("grant_type" to "refresh_token")
      add("refresh_token" to storedOauth2.refreshToken!!)
      oAuth2ConfigInlined.scope?.let { add("scope" to it) }
      addAll(authConfig.customParameters.filter { it.usage.satisfies(CustomParameter.Usage.TOKEN) }.map { (name, value) -> name to value })
    }
    builder.withTextToSend(formUrlencodedBody(params))
    builder.withHeader("Content-Type", "application/x-www-form-urlencoded")
    builder.withUrl(url)
    when (oAuth2Config.clientAuthMethod) {
      ClientAuthentication.BASIC -> builder.withAuthData(HttpClientAuthData(
        HttpRequestAuthScope("Basic"), HttpRequestAuthCredentials.UsernamePassword(oAuth2Config.clientId, oAuth2Config.clientSecret!!)))
      ClientAuthentication.IN_BODY, ClientAuthentication.NONE -> Unit
    }
  }
}
