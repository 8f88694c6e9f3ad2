/*
 * Defines the JSON keys that an auth entry in an environment file is read by. The extractor builds
 * its typed field descriptors from these strings, so renaming a value here changes which key in
 * user files is matched.
 */
package com.intellij.httpClient.http.request.environment.auth

object AuthProperties {
  const val TYPE: String = "Type"
  /**
   * Lower-case spelling of TYPE. The extractor reads TYPE first and looks at this key only when
   * TYPE is absent.
   */
  const val DEPRECATED_TYPE: String = "type"

  const val AUTH_URL: String = "Auth URL"
  const val TOKEN_URL: String = "Token URL"
  const val REDIRECT_URL: String = "Redirect URL"

  const val CLIENT_ID: String = "Client ID"
  const val CLIENT_SECRET: String = "Client Secret"

  const val STATE: String = "State"
  const val SCOPE: String = "Scope"

  const val USERNAME: String = "Username"
  const val PASSWORD: String = "Password"

  const val ACQUIRE_AUTOMATICALLY: String = "Acquire Automatically"

  const val GRANT_TYPE: String = "Grant Type"

  const val CODE_CHALLENGE_METHOD: String = "Code Challenge Method"
  const val CODE_VERIFIER: String = "Code Verifier"
  /**
   * PKCE accepts either a boolean or an object holding CODE_CHALLENGE_METHOD and CODE_VERIFIER.
   */
  const val PKCE: String = "PKCE"

  const val DEVICE_AUTH_URL: String = "Device Auth URL"
  const val OPEN_COMPLETE_URI: String = "Open Complete URI"
  const val START_POLLING_AFTER_BROWSER: String = "Start Polling After Browser"

  const val USE_ID_TOKEN: String = "Use ID Token"

  const val CUSTOM_REQUESTS_PARAMETERS: String = "Custom Request Parameters"
  const val VALUE: String = "Value"
  const val USE: String = "Use"

  const val TOKEN: String = "Token"
  const val ID_TOKEN: String = "ID Token"
}
