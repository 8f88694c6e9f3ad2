package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.RestClientRequestBuilder
import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo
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
  /**
   * Client fields follow oAuth2Config, the scope oAuth2ConfigInlined and custom parameters
   * authConfig. A stored auth without a refresh token throws a NullPointerException before the
   * builder is touched.
   */
  override fun invoke(builder: RestClientRequestBuilder) =
    configureTokenRequest(builder, url, oAuth2Config, listOf("grant_type" to "refresh_token", "refresh_token" to storedOauth2.refreshToken!!),
                          oAuth2ConfigInlined.scope, authConfig)
}
