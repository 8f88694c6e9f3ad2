package com.intellij.httpClient.http.request.environment.auth.mock

/**
 * A configuration whose tokens are given in the environment file instead of obtained from a server.
 */
data class MockAuthConfig(val token: String, val idToken: String?)
