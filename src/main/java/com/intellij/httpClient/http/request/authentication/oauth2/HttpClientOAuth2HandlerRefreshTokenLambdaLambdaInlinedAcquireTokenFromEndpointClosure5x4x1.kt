/*
 * Executes a request to url whose setup comes from a builder object given the URL, both configs,
 * the stored OAuth2 info and authConfig, all inside a child coroutine scope. It then logs the sent
 * request and returns a RawResponse holding the text body, its MIME type and the status code. Any
 * non-text body ends the call with UnsupportedResponseTypeException. The child scope is cancelled
 * on every exit.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.RestClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.executeRequest
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/** Sends the token refresh request in a child scope and returns the raw text response. */
internal class HttpClientOAuth2HandlerRefreshTokenLambdaLambdaInlinedAcquireTokenFromEndpointClosure5x4x1(
  private val loggingScope: LoggingScope,
  private val url: String,
  private val oAuth2Config: OAuth2Config,
  private val oAuth2ConfigInlined: OAuth2Config,
  private val storedOauth2: HttpClientStoredAuthInfo.OAuth2,
  private val authConfig: OAuth2Config,
) : suspend (CoroutineScope) -> HttpClientOAuth2Handler.RawResponse {
  override suspend fun invoke(scope: CoroutineScope): HttpClientOAuth2Handler.RawResponse {
    // Work started while handling the response belongs to this child scope, so cancelling it in
    // the finally block keeps that work from outliving the call.
    val responseScope = scope.childScope("Handling HTTP response scope")
    val (request, response: RestClientResponse) = executeRequest(
      responseScope,
      HttpClientOAuth2HandlerRefreshTokenLambdaLambdaInlinedAcquireTokenFromEndpointClosure5x4x1x1(
        url, oAuth2Config, oAuth2ConfigInlined, storedOauth2, authConfig,
      ),
    )
    // The log entry is written only after executeRequest returns, so it records the request that
    // was actually sent.
    loggingScope.log(AuthFlowLogEntry.Request.RequestSent(request))

    // The guard skips converting the request to its PSI form unless debug output is on.
    if (HttpClientOAuth2Handler.LOG.isDebugEnabled) {
      HttpClientOAuth2Handler.LOG.debug("Send request:\n${HttpRequestPsiConverter.toPsiHttpRequest(request)}")
    }

    val responseBody = response.body
    try {
      // Only a text body can go into RawResponse; any other body type is logged with its class and
      // MIME type, then rejected.
      if (responseBody !is CommonClientResponseBody.Text) {
        HttpClientOAuth2Handler.LOG.warn("Unexpected response. ${responseBody.javaClass}, ${response.contentType.mimeType}")
        throw HttpClientOAuth2Handler.UnsupportedResponseTypeException(response.contentType.mimeType)
      }
      return HttpClientOAuth2Handler.RawResponse(
        responseBody,
        response.contentType.mimeType,
        response.statusLine.statusCode,
      )
    }
    finally {
      // This runs on both the return path and the exception path.
      responseScope.cancel()
    }
  }
}
