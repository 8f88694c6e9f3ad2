/*
 * Holds an OAuth 2.0 error response body read by Jackson, and turns it into either a flow error or
 * a multi-line log entry.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.authentication.AuthFlowError
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.openapi.util.NlsSafe

/**
 * Extra JSON fields in the error body are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
internal data class ErrorResponse(
  @NlsSafe
  val error: String,
  @JsonProperty(value = "error_description")
  @NlsSafe
  val errorDescription: String?,
  @JsonProperty(value = "error_uri")
  @NlsSafe
  val errorUri: String?,
) {

  fun asOauth2Error(): AuthFlowError {
    // Prefers the human-readable description and falls back to the error code, e.g.
    // "invalid_grant" when the description is null.
    return AuthFlowError(errorDescription ?: error)
  }

  fun asLogEntry(): AuthFlowLogEntry.Log.Error {
    // Builds one line per present field: the code, then the description, then the localized prefix
    // plus the URI.
    val errorPresentation = buildString {
      append(error)
      if (errorDescription != null) {
        append('\n')
        append(errorDescription)
      }
      if (errorUri != null) {
        append('\n')
        append(RestClientBundle.message("http.client.auth.log.see.url.prefix"))
        append(' ')
        append(errorUri)
      }
    }
    return AuthFlowLogEntry.Log.Error(errorPresentation)
  }
}
