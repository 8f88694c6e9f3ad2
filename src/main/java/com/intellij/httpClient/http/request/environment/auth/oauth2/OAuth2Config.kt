/*
 * Groups one client's OAuth2 settings as an immutable value; clientSecret and scope may be null.
 */
package com.intellij.httpClient.http.request.environment.auth.oauth2

data class OAuth2Config(
  val grantType: GrantType,
  val clientId: String,
  val clientSecret: String?,
  val scope: String?,
  val clientAuthMethod: ClientAuthentication,
  val useIdToken: Boolean,
  val customParameters: List<CustomParameter>,
)
