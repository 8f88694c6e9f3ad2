/*
 * Sends a token request, records it, and returns the text response as a RawResponse together with
 * its MIME type and status code. The request itself is built by
 * HttpClientOAuth2HandlerPasswordAuthFlowLambdaInlinedAcquireTokenFromEndpointClosure26x1x1, which
 * receives the URL and the configuration values held by this object. The response is read inside a
 * child scope of the caller's scope. That scope is cancelled when invoke finishes, whether it
 * returns a result or throws.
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

class HttpClientOAuth2HandlerPasswordAuthFlowLambdaInlinedAcquireTokenFromEndpointClosure26x1(
  private val loggingScope: LoggingScope,
  private val url: String,
  private val authInfo: OAuth2Config,
  private val clientAuthInfo: OAuth2Config,
  private val usernamePasswordInfo: GrantType.UsernamePassword,
  private val tokenAuthInfo: OAuth2Config,
) : suspend (CoroutineScope) -> HttpClientOAuth2Handler.RawResponse {

  override suspend fun invoke(scope: CoroutineScope): HttpClientOAuth2Handler.RawResponse {
    // Dedicated scope for reading the response; cancelled once the body has been handled
    val responseScope: CoroutineScope = scope.childScope(name = "Handling HTTP response scope")
    // The requested block is built from the five stored values, and the result is split into the
    // request actually sent and the response received.
    val (sentRequest, response) = executeRequest(
      responseScope = responseScope,
      requestBlock = HttpClientOAuth2HandlerPasswordAuthFlowLambdaInlinedAcquireTokenFromEndpointClosure26x1x1(
        url, authInfo, clientAuthInfo, usernamePasswordInfo, tokenAuthInfo
      )
    )
    loggingScope.log(AuthFlowLogEntry.Request.RequestSent(sentRequest))
    // The lambda form of debug only converts the request to its PSI text when debug logging is
    // enabled.
    HttpClientOAuth2Handler.LOG.debug {
      "Send request:\n${HttpRequestPsiConverter.toPsiHttpRequest(sentRequest)}"
    }
    val responseBody = response.body
    try {
      when (responseBody) {
        is CommonClientResponseBody.Text ->
          return HttpClientOAuth2Handler.RawResponse(responseBody, response.contentType.mimeType, response.statusLine.statusCode)
        else -> {
          // Any body type other than Text counts as unsupported, and the MIME type goes both into
          // the warning and into the exception.
          HttpClientOAuth2Handler.LOG.warn("Unexpected response. ${responseBody::class.java}, ${response.contentType.mimeType}")
          throw HttpClientOAuth2Handler.UnsupportedResponseTypeException(response.contentType.mimeType)
        }
      }
    } finally {
      // The cancel sits in finally, so the response scope is closed on both the return path and
      // the throw path, and is never left active under the caller's scope.
      responseScope.cancel()
    }
  }
}
