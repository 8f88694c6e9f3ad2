/*
 * Sends the authorization code grant's token request and returns the text body together with its
 * MIME type and status code. A separate configurer builds that request from the auth code, the
 * code verifier and the config objects. The request runs in a child of the caller's scope, and the
 * sent request is written to both the flow log and the debug log. The child scope is cancelled on
 * every exit, whether the response is returned or rejected.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.executeRequest
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantType
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import com.intellij.openapi.diagnostic.debug
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Sends the authorization code token request and returns the raw text response.
 */
internal class HttpClientOAuth2HandlerAuthorizationCodeFlowInlinedAcquireTokenFromEndpointClosure(
  private val loggingScope: LoggingScope,
  private val url: String,
  private val authInfo: OAuth2Config,
  private val inlinedAuthInfo: OAuth2Config,
  private val authCode: String,
  private val authorizationCodeInfo: GrantType.AuthorizationCode,
  private val codeVerifier: String?,
) : suspend (CoroutineScope) -> HttpClientOAuth2Handler.RawResponse {
  override suspend fun invoke(coroutineScope: CoroutineScope): HttpClientOAuth2Handler.RawResponse {
    // A child scope lets response handling be cancelled here without cancelling the caller's
    // scope.
    val responseHandlingScope = coroutineScope.childScope("Handling HTTP response scope")
    val requestConfigurer = HttpClientOAuth2HandlerAuthorizationCodeFlowInlinedAcquireTokenFromEndpointClosure1x1(
      url,
      authInfo,
      inlinedAuthInfo,
      authCode,
      authorizationCodeInfo,
      codeVerifier,
    )
    val (request, response) = executeRequest(responseHandlingScope, requestConfigurer)
    loggingScope.log(AuthFlowLogEntry.Request.RequestSent(request))
    HttpClientOAuth2Handler.LOG.debug { "Send request:\n" + HttpRequestPsiConverter.toPsiHttpRequest(request) }

    val body = response.body
    try {
      // Only a text body is accepted; any other body type is logged as a warning and reported as
      // UnsupportedResponseTypeException carrying the MIME type.
      if (body is CommonClientResponseBody.Text) {
        return HttpClientOAuth2Handler.RawResponse(body, response.contentType.mimeType, response.statusLine.statusCode)
      }
      else {
        HttpClientOAuth2Handler.LOG.warn("Unexpected response. ${body.javaClass}, ${response.contentType.mimeType}")
        throw HttpClientOAuth2Handler.UnsupportedResponseTypeException(response.contentType.mimeType)
      }
    }
    finally {
      // Runs after the return value is built or after the exception is thrown.
      responseHandlingScope.cancel()
    }
  }
}
