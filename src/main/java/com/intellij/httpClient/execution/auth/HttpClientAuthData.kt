package com.intellij.httpClient.execution.auth

/**
 * The authentication a request carries: a scheme (Basic, Digest, Negotiate...) and the credentials for it.
 */
class HttpClientAuthData(val scope: HttpRequestAuthScope, credentials: HttpRequestAuthCredentials) {
  /**
   * Stored as given; nothing checks the credentials against the scope, so Empty can go with any
   * scheme.
   */
  val authCredentials: HttpRequestAuthCredentials = credentials

  companion object {
    /** Use the credentials of the operating system: the scheme is negotiated, no name or password is sent. */
    @JvmField
    val EMPTY_CREDENTIALS: HttpClientAuthData = HttpClientAuthData(HttpRequestAuthScope("Negotiate"), HttpRequestAuthCredentials.Empty)
  }
}
