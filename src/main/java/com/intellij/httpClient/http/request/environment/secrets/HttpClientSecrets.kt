package com.intellij.httpClient.http.request.environment.secrets

import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonAnySetter
import com.fasterxml.jackson.annotation.JsonIgnore

/**
 * A collection of all secrets for each environment.
 *
 * Results in the following JSON structure (assuming default Jackson object mapper):
 * ```json
 * {
 *   "value1": {
 *     "foo": "bar"
 *   },
 *   "value2": {
 *     "foo": "baz"
 *   }
 * }
 * ```
 */
internal data class HttpClientSecrets(@get:JsonAnyGetter @get:JsonIgnore val environments: MutableMap<String, EnvironmentSecrets> = mutableMapOf()) {
  /**
   * Jackson calls this for each top-level JSON key, taking it as an environment name; a repeated
   * environment replaces the earlier one.
   */
  @JsonAnySetter
  fun add(key: String, secrets: EnvironmentSecrets) {
    environments[key] = secrets
  }

  /**
   * Null when either the environment or the secret is absent.
   */
  operator fun get(environment: String, secretName: String): String? {
    return environments[environment]?.secrets?.get(secretName)
  }

  /**
   * Creates the environment entry on first use, so setting a secret never fails for a new
   * environment.
   */
  operator fun set(environment: String, secretName: String, secretValue: String) {
    environments.getOrPut(environment) { EnvironmentSecrets(mutableMapOf()) }.secrets[secretName] = secretValue
  }
}
