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

/**
 * Builds the token request of the password grant: the client fields, `grant_type=password`, the user's name and
 * password, the scope, then the custom parameters meant for the token request.
 */
class HttpClientOAuth2HandlerPasswordAuthFlowLambdaInlinedAcquireTokenFromEndpointClosure26x1x1(
  private val url: String,
  private val authInfo: OAuth2Config,
  private val clientAuthInfo: OAuth2Config,
  private val usernamePasswordInfo: GrantType.UsernamePassword,
  private val tokenAuthInfo: OAuth2Config,
) : (RestClientRequestBuilder) -> Unit {
  /**
   * Client fields come from clientAuthInfo, the scope from authInfo and custom parameters from
   * tokenAuthInfo. These may be three different configs.
   */
  override fun invoke(builder: RestClientRequestBuilder) =
    configureTokenRequest(builder, url, clientAuthInfo, listOf("grant_type" to "password", "username" to usernamePasswordInfo.username,
                                                               "password" to usernamePasswordInfo.password), authInfo.scope, tokenAuthInfo)
}

/**
 * A form-encoded POST to a token endpoint: the client id (unless BASIC carries it) and the secret (IN_BODY), the
 * [grant] fields, the scope, then the custom parameters of [customInfo] meant for the token request.
 */
internal fun configureTokenRequest(builder: RestClientRequestBuilder, url: String, client: OAuth2Config, grant: List<Pair<String, String>>,
                                   scope: String?, customInfo: OAuth2Config) {
  builder.withMethod("POST")
  val params = buildList {
    // With BASIC the id travels in the Authorization header, so it is left out of the body.
    // IN_BODY and NONE send it as a form field.
    if (client.clientAuthMethod != ClientAuthentication.BASIC) {
      add("client_id" to client.clientId)
    }
    // Only IN_BODY puts the secret in the body. The secret must then be non-null, or this throws a
    // NullPointerException.
    if (client.clientAuthMethod == ClientAuthentication.IN_BODY) {
      add("client_secret" to client.clientSecret!!)
    }
    addAll(grant)
    // A null scope leaves the field out, while an empty scope is still sent as an empty value.
    scope?.let { add("scope" to it) }
    // Custom parameters come last and do not replace standard fields of the same name, so both are
    // sent.
    addAll(customInfo.customParameters.filter { it.usage.satisfies(CustomParameter.Usage.TOKEN) }.map { (name, value) -> name to value })
  }
  builder.withTextToSend(formUrlencodedBody(params))
  builder.withHeader("Content-Type", "application/x-www-form-urlencoded")
  builder.withUrl(url)
  when (client.clientAuthMethod) {
    // BASIC also needs a non-null secret. The client id and secret become the Basic credentials.
    ClientAuthentication.BASIC -> builder.withAuthData(HttpClientAuthData(
      HttpRequestAuthScope("Basic"), HttpRequestAuthCredentials.UsernamePassword(client.clientId, client.clientSecret!!)))
    ClientAuthentication.IN_BODY, ClientAuthentication.NONE -> Unit
  }
}
