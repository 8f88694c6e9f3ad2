/*
 * Sends a form-encoded POST to a token URL and turns a text reply into a RawResponse with its MIME
 * type and status code. The form holds client_id unless the client uses Basic authentication, and
 * client_secret only for in-body authentication. Then come the pairs appended by bodyBlock, and
 * last the custom parameters whose usage satisfies TOKEN. Under Basic, the id and secret travel as
 * auth data instead. The request is logged before the reply is inspected, and the work runs in a
 * child scope that is cancelled once the reply is wrapped or rejected.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.auth.HttpClientAuthData
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.auth.HttpRequestAuthScope
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.executeRequest
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.authentication.formUrlencodedBody
import com.intellij.httpClient.http.request.environment.auth.oauth2.ClientAuthentication
import com.intellij.httpClient.http.request.environment.auth.oauth2.CustomParameter
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * An instance is itself a suspending function of a CoroutineScope, so it can be passed wherever
 * such a block is expected.
 */
class HttpClientOAuth2HandlerAcquireTokenFromEndpointInlinedSendClientFormRequestClosure(
  private val loggingScope: LoggingScope,
  private val url: String,
  private val clientAuthInfo: OAuth2Config,
  private val bodyBlock: (MutableList<Pair<String, String>>.() -> Unit),
  private val authInfo: OAuth2Config,
) : suspend (CoroutineScope) -> HttpClientOAuth2Handler.RawResponse {

  override suspend fun invoke(scope: CoroutineScope): HttpClientOAuth2Handler.RawResponse =
    with(scope.childScope("Handling HTTP response scope")) {
      val (request, response) = executeRequest(this) {
        withMethod("POST")
        withTextToSend(formUrlencodedBody(buildList {
          if (clientAuthInfo.clientAuthMethod != ClientAuthentication.BASIC) {
            add("client_id" to clientAuthInfo.clientId)
          }
          if (clientAuthInfo.clientAuthMethod == ClientAuthentication.IN_BODY) {
            // If the secret is null under IN_BODY, the !! throws before any request is sent.
            add("client_secret" to clientAuthInfo.clientSecret!!)
          }
          // bodyBlock runs after the client fields, so its pairs follow client_id and
          // client_secret and precede the custom parameters.
          bodyBlock()
          addAll(authInfo.customParameters.filter { it.usage.satisfies(CustomParameter.Usage.TOKEN) }.map { (name, value) -> name to value })
        }))
        withHeader("Content-Type", "application/x-www-form-urlencoded")
        withUrl(url)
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
      loggingScope.log(AuthFlowLogEntry.Request.RequestSent(request))
      // The check skips building the PSI text of the request when debug output is off.
      if (HttpClientOAuth2Handler.LOG.isDebugEnabled) {
        HttpClientOAuth2Handler.LOG.debug("Send request:\n${HttpRequestPsiConverter.toPsiHttpRequest(request)}")
      }
      val body = response.body
      try {
        // Returning from with still passes through the finally, so the child scope is cancelled on
        // the success path too.
        return@with when (body) {
          is CommonClientResponseBody.Text -> HttpClientOAuth2Handler.RawResponse(
            body,
            response.contentType.mimeType,
            response.statusLine.statusCode)
          else -> {
            HttpClientOAuth2Handler.LOG.warn("Unexpected response. ${body.javaClass}, ${response.contentType.mimeType}")
            // Any non-text body is rejected; the caller receives the MIME type in the exception.
            throw HttpClientOAuth2Handler.UnsupportedResponseTypeException(response.contentType.mimeType)
          }
        }
      } finally {
        // This cancels only the child scope, on both the return and the throw path.
        cancel()
      }
    }
}
