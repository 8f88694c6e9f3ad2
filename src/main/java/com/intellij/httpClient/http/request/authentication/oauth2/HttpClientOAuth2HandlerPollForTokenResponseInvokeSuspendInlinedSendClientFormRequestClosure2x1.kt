/*
 * Polls a token endpoint with a device-code grant by sending a form-urlencoded POST, logs the
 * request, and returns the text response as a RawResponse. The client authentication method
 * decides where the client credentials go. BASIC sends them as Basic auth data, IN_BODY puts
 * client_id and client_secret in the form, and NONE sends only client_id. After the fixed fields,
 * custom parameters from a second config are appended. The response is handled in a child scope
 * that is always cancelled.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.executeRequest
import com.intellij.httpClient.execution.auth.HttpClientAuthData
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.auth.HttpRequestAuthScope
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.authentication.formUrlencodedBody
import com.intellij.httpClient.http.request.environment.auth.oauth2.ClientAuthentication
import com.intellij.httpClient.http.request.environment.auth.oauth2.CustomParameter
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import com.intellij.openapi.diagnostic.debug
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class HttpClientOAuth2HandlerPollForTokenResponseInvokeSuspendInlinedSendClientFormRequestClosure2x1(
  private val loggingScope: LoggingScope,
  private val url: String,
  private val authInfo: OAuth2Config,
  private val authResponse: DeviceAuthorizationResponse,
  private val customAuthInfo: OAuth2Config,
) : suspend (CoroutineScope) -> HttpClientOAuth2Handler.RawResponse {

  override suspend fun invoke(scope: CoroutineScope): HttpClientOAuth2Handler.RawResponse {
    // Dedicated scope for reading the response; cancelled once the body has been handled
    val responseScope: CoroutineScope = scope.childScope(name = "Handling HTTP response scope")
    val (sentRequest, response) = executeRequest(
      responseScope = responseScope,
      requestBlock = {
        withMethod("POST")

        val params = buildList {
          // Only BASIC leaves client_id out of the form. For example, IN_BODY gives client_id,
          // client_secret, grant_type and device_code, NONE gives client_id, grant_type and
          // device_code, and BASIC gives grant_type and device_code.
          if (authInfo.clientAuthMethod != ClientAuthentication.BASIC) {
            add("client_id" to authInfo.clientId)
          }

          if (authInfo.clientAuthMethod == ClientAuthentication.IN_BODY) {
            // The !! makes an IN_BODY config without a client secret fail with a
            // NullPointerException before any request is sent.
            add("client_secret" to authInfo.clientSecret!!)
          }
          add("grant_type" to "urn:ietf:params:oauth:grant-type:device_code")

          // The device code comes from the earlier device authorization response, so this step
          // needs that response to exist first.
          add("device_code" to authResponse.deviceCode)

          // The custom parameters are read from customAuthInfo rather than authInfo, and only
          // those whose usage satisfies TOKEN are used. A parameter whose name matches a fixed
          // field is added as an extra pair and does not replace the fixed one.
          for ((name, value) in customAuthInfo.customParameters.filter { it.usage.satisfies(CustomParameter.Usage.TOKEN) }) {
            add(name to value)
          }
        }

        withTextToSend(formUrlencodedBody(params))
        withHeader("Content-Type", "application/x-www-form-urlencoded")
        withUrl(url)

        when (authInfo.clientAuthMethod) {
          ClientAuthentication.BASIC -> {
            // For BASIC, the client id and secret travel as auth data instead of form fields, and
            // a missing secret throws here.
            withAuthData(
              HttpClientAuthData(
                scope = HttpRequestAuthScope("Basic"),
                credentials = HttpRequestAuthCredentials.UsernamePassword(authInfo.clientId, authInfo.clientSecret!!)
              )
            )
          }
          // IN_BODY and NONE add no auth data. Listing them explicitly keeps the when exhaustive
          // over the three methods.
          ClientAuthentication.IN_BODY -> Unit
          ClientAuthentication.NONE -> Unit
        }
      }
    )
    loggingScope.log(AuthFlowLogEntry.Request.RequestSent(sentRequest))
    HttpClientOAuth2Handler.LOG.debug {
      "Send request:\n${HttpRequestPsiConverter.toPsiHttpRequest(sentRequest)}"
    }
    val responseBody = response.body
    try {
      // Only a Text body is accepted. Any other body is logged as a warning and rejected with
      // UnsupportedResponseTypeException.
      when (responseBody) {
        is CommonClientResponseBody.Text ->
          return HttpClientOAuth2Handler.RawResponse(responseBody, response.contentType.mimeType, response.statusLine.statusCode)
        else -> {
          HttpClientOAuth2Handler.LOG.warn("Unexpected response. ${responseBody::class.java}, ${response.contentType.mimeType}")
          throw HttpClientOAuth2Handler.UnsupportedResponseTypeException(response.contentType.mimeType)
        }
      }
    } finally {
      // Cancelling in finally releases the response scope whether the body was returned or
      // rejected.
      responseScope.cancel()
    }
  }
}
