/*
 * Builds the POST token request for the OAuth2 client credentials grant as a form-urlencoded body
 * sent to the given url. The client authentication method decides where the client identity goes.
 * For IN_BODY and NONE it goes into the body as client_id, and IN_BODY also adds client_secret.
 * For BASIC it goes into auth data as username and password under the Basic scheme, with no
 * client_id in the body.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.RestClientRequestBuilder
import com.intellij.httpClient.execution.auth.HttpClientAuthData
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.auth.HttpRequestAuthScope
import com.intellij.httpClient.http.request.authentication.formUrlencodedBody
import com.intellij.httpClient.http.request.environment.auth.oauth2.ClientAuthentication
import com.intellij.httpClient.http.request.environment.auth.oauth2.CustomParameter
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config

/**
 * Configures the token request of the client credentials grant.
 */
internal class ClientCredentialsRequestConfigurer(
  private val url: String,
  private val authInfo: OAuth2Config,
  private val customParamsInfo: OAuth2Config,
  private val scopeInfo: OAuth2Config,
) : (RestClientRequestBuilder) -> Unit {
  override fun invoke(builder: RestClientRequestBuilder) {
    builder.withMethod("POST")
    // Parameters are added in the order client_id, client_secret, grant_type, scope, then custom
    // ones; e.g. IN_BODY with scope "read" yields client_id, client_secret,
    // grant_type=client_credentials, scope=read.
    val params = buildList {
      if (authInfo.clientAuthMethod != ClientAuthentication.BASIC) {
        add("client_id" to authInfo.clientId)
      }
      if (authInfo.clientAuthMethod == ClientAuthentication.IN_BODY) {
        // Throws NullPointerException if IN_BODY is chosen without a client secret, as the BASIC
        // branch below does too.
        add("client_secret" to authInfo.clientSecret!!)
      }
      add("grant_type" to "client_credentials")
      scopeInfo.scope?.let { add("scope" to it) }

      // Only custom parameters whose usage satisfies TOKEN are sent; they are appended last and
      // may repeat a standard parameter name.
      customParamsInfo.customParameters
        .filter { it.usage.satisfies(CustomParameter.Usage.TOKEN) }
        .forEach { (name, value) -> add(name to value) }
    }

    val body = formUrlencodedBody(params)
    builder.withTextToSend(body)
    builder.withHeader("Content-Type", "application/x-www-form-urlencoded")
    builder.withUrl(url)

    when (authInfo.clientAuthMethod) {
      ClientAuthentication.BASIC -> {
        val scheme = HttpRequestAuthScope("Basic")
        val credentials = HttpRequestAuthCredentials.UsernamePassword(authInfo.clientId, authInfo.clientSecret!!)
        builder.withAuthData(HttpClientAuthData(scheme, credentials))
      }
      ClientAuthentication.IN_BODY, ClientAuthentication.NONE -> {}
    }
  }
}
