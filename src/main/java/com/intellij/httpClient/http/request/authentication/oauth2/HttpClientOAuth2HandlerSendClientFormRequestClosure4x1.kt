/*
 * Posts a form-urlencoded request to url and returns the text body, MIME type and status code as a
 * RawResponse. The config's clientAuthMethod decides where the client credentials go: in the form
 * fields for IN_BODY, as Basic credentials for BASIC, and only client_id for NONE. The caller adds
 * its own form fields through bodyBlock. Logging, the text-only check and cancelling the child
 * scope work the same way as in the refresh-token request.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.RestClientResponse
import com.intellij.httpClient.execution.auth.HttpClientAuthData
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.auth.HttpRequestAuthScope
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.executeRequest
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.authentication.formUrlencodedBody
import com.intellij.httpClient.http.request.environment.auth.oauth2.ClientAuthentication
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/** Posts a form-urlencoded request carrying the client credentials and returns the raw text response. */
internal class HttpClientOAuth2HandlerSendClientFormRequestClosure4x1(
  private val loggingScope: LoggingScope,
  private val url: String,
  private val oAuth2Config: OAuth2Config,
  private val bodyBlock: MutableList<Pair<String, String>>.() -> Unit,
) : suspend (CoroutineScope) -> HttpClientOAuth2Handler.RawResponse {
  override suspend fun invoke(scope: CoroutineScope): HttpClientOAuth2Handler.RawResponse {
    val responseScope = scope.childScope("Handling HTTP response scope")
    val (request, response: RestClientResponse) = executeRequest(responseScope) {
      withMethod("POST")
      val body = buildList {
        // For IN_BODY and NONE, client_id goes into the form; for BASIC it is sent as the username
        // in the auth data instead.
        if (oAuth2Config.clientAuthMethod != ClientAuthentication.BASIC) {
          add("client_id" to oAuth2Config.clientId)
        }
        if (oAuth2Config.clientAuthMethod == ClientAuthentication.IN_BODY) {
          // With IN_BODY, clientSecret must be non-null or the `!!` throws before anything is
          // sent.
          add("client_secret" to oAuth2Config.clientSecret!!)
        }
        // bodyBlock runs last, so its fields follow the client fields. For example, IN_BODY plus a
        // block that adds grant_type gives client_id, client_secret, grant_type in that order.
        bodyBlock()
      }

      // The collected pairs become the request text, matching the Content-Type header set next.
      withTextToSend(formUrlencodedBody(body))
      withHeader("Content-Type", "application/x-www-form-urlencoded")
      withUrl(url)

      // The `when` covers all three methods. Only BASIC attaches auth data: a username/password
      // credential built from clientId and the non-null clientSecret, under the "Basic" scope.
      when (oAuth2Config.clientAuthMethod) {
        ClientAuthentication.BASIC -> withAuthData(HttpClientAuthData(HttpRequestAuthScope("Basic"), HttpRequestAuthCredentials.UsernamePassword(oAuth2Config.clientId, oAuth2Config.clientSecret!!)))
        ClientAuthentication.IN_BODY, ClientAuthentication.NONE -> Unit
      }
    }
    // The sent request is logged before its body is checked, so requests that fail the text check
    // are still recorded.
    loggingScope.log(AuthFlowLogEntry.Request.RequestSent(request))

    if (HttpClientOAuth2Handler.LOG.isDebugEnabled) {
      HttpClientOAuth2Handler.LOG.debug("Send request:\n${HttpRequestPsiConverter.toPsiHttpRequest(request)}")
    }

    val responseBody = response.body
    try {
      // A non-text body raises UnsupportedResponseTypeException with the MIME type, and the
      // finally block still cancels the scope.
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
      responseScope.cancel()
    }
  }
}
