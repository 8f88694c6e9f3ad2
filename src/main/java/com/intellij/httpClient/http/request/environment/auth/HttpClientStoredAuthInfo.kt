package com.intellij.httpClient.http.request.environment.auth

/**
 * What an auth flow obtained for a configuration, kept in memory by [HttpClientEnvironmentAuthStorage].
 */
sealed class HttpClientStoredAuthInfo {
  /** The values a request may show as `{{$auth.token(...)}}`. */
  abstract fun getVisibleSecrets(): List<String>

  /** Expiry times are epoch milliseconds; null means the token does not expire. */
  class OAuth2(
    val token: String,
    val idToken: String?,
    val refreshToken: String?,
    val expiresAt: Long?,
    val refreshExpiresAt: Long?,
  ) : HttpClientStoredAuthInfo() {
    // Expired from the moment the clock reaches expiresAt: with expiresAt 1000, a read at 1000
    // already counts as expired.
    val isExpired: Boolean get() = expiresAt != null && System.currentTimeMillis() >= expiresAt

    val isRefreshExpired: Boolean get() = refreshExpiresAt != null && System.currentTimeMillis() >= refreshExpiresAt

    // listOfNotNull drops a missing idToken, so the list holds one or two values.
    override fun getVisibleSecrets(): List<String> = listOfNotNull(token, idToken)
  }

  class Mock(val token: String, val idToken: String?) : HttpClientStoredAuthInfo() {
    override fun getVisibleSecrets(): List<String> = listOfNotNull(token, idToken)
  }
}
