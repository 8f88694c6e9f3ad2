/*
 * Sends the client credentials grant's token request, configured by
 * ClientCredentialsRequestConfigurer, and returns the text body with its MIME type and status
 * code. Data flows from the config objects into the configurer and through executeRequest. It then
 * goes to the flow log, the debug log and the returned RawResponse.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.executeRequest
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import com.intellij.openapi.diagnostic.debug
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Sends the client credentials token request and returns the raw text response.
 */
internal class HttpClientOAuth2HandlerClientCredentialsFlowInlinedAcquireTokenFromEndpointClosure(
  private val loggingScope: LoggingScope,
  private val url: String,
  private val authInfo: OAuth2Config,
  private val customParamsInfo: OAuth2Config,
  private val scopeInfo: OAuth2Config,
) : suspend (CoroutineScope) -> HttpClientOAuth2Handler.RawResponse {
  override suspend fun invoke(coroutineScope: CoroutineScope): HttpClientOAuth2Handler.RawResponse {
    // Response handling runs in a child scope so it can be cancelled here without cancelling the
    // caller's coroutine scope.
    val responseHandlingScope = coroutineScope.childScope("Handling HTTP response scope")
    val requestConfigurer = ClientCredentialsRequestConfigurer(
      url,
      authInfo,
      customParamsInfo,
      scopeInfo,
    )
    val (request, response) = executeRequest(responseHandlingScope, requestConfigurer)
    // The request is logged before the body is checked, so the flow log records it even when the
    // response is rejected.
    loggingScope.log(AuthFlowLogEntry.Request.RequestSent(request))
    HttpClientOAuth2Handler.LOG.debug { "Send request:\n" + HttpRequestPsiConverter.toPsiHttpRequest(request) }

    val body = response.body
    try {
      if (body is CommonClientResponseBody.Text) {
        return HttpClientOAuth2Handler.RawResponse(body, response.contentType.mimeType, response.statusLine.statusCode)
      }
      else {
        HttpClientOAuth2Handler.LOG.warn("Unexpected response. ${body.javaClass}, ${response.contentType.mimeType}")
        throw HttpClientOAuth2Handler.UnsupportedResponseTypeException(response.contentType.mimeType)
      }
    }
    finally {
      // Cancelled on both the return path and the throw path.
      responseHandlingScope.cancel()
    }
  }
}
