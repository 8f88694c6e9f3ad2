package com.intellij.httpClient.http.request.authentication.oauth2

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/** The answer of a device authorization endpoint (RFC 8628, 3.2); [interval] and [expiresIn] are in seconds. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DeviceAuthorizationResponse(
  @JsonProperty("device_code") val deviceCode: String,
  @JsonProperty("user_code") val userCode: String,
  @JsonProperty("verification_uri") val verificationUri: String,
  @JsonProperty("verification_uri_complete") val verificationUriComplete: String?,
  @JsonProperty("expires_in") val expiresIn: Long,
  @JsonProperty("interval") val interval: Long?,
)
