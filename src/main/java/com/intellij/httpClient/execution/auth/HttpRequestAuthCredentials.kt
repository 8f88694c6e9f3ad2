package com.intellij.httpClient.execution.auth

/**
 * Sealed, so a when over Empty and UsernamePassword is exhaustive.
 */
sealed class HttpRequestAuthCredentials {
  abstract val name: String?
  abstract val password: String?

  /** No name and no password, e.g. when the operating system's credentials are used. */
  object Empty : HttpRequestAuthCredentials() {
    override val name: String? get() = null
    override val password: String? get() = null
  }

  data class UsernamePassword(val userName: String, override val password: String) : HttpRequestAuthCredentials() {
    /**
     * Never null for this case, unlike the base property.
     */
    override val name: String get() = userName
  }
}
