package com.intellij.httpClient.http.request.environment.secrets

import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonAnySetter
import com.fasterxml.jackson.annotation.JsonIgnore

/**
 * Collection of key/value pairs specific to a single environment.
 *
 * Results in the following JSON object (assuming default Jackson object mapper):
 *
 * ```json
 * {
 *   "foo": "bar"
 * }
 * ```
 */
internal data class EnvironmentSecrets(@get:JsonAnyGetter @get:JsonIgnore val secrets: MutableMap<String, String> = mutableMapOf()) {

  /**
   * Jackson calls this for every JSON property, so each top-level key becomes one secret; a
   * repeated key keeps the last value.
   */
  @JsonAnySetter
  fun addSecret(key: String, secret: String) {
    secrets[key] = secret
  }
}
