/*
 * Either an OAuth2 or a Mock configuration, each with its id. The type parameter ties config to
 * the kind, and only OAuth2 carries acquireAutomatically.
 */
package com.intellij.httpClient.http.request.environment.auth

import com.intellij.httpClient.http.request.environment.auth.mock.MockAuthConfig
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config

/**
 * An auth configuration of an environment file, under `Security.Auth.<id>`.
 */
sealed class AuthConfiguration<T>(val id: String, val config: T) {
  class OAuth2(id: String, config: OAuth2Config, val acquireAutomatically: Boolean) : AuthConfiguration<OAuth2Config>(id, config)

  class Mock(id: String, config: MockAuthConfig) : AuthConfiguration<MockAuthConfig>(id, config)
}
