/*
 * Per-id access to an environment's auth configurations: the parsed config, its declaring PSI
 * element, and stored auth info that can be read, saved and deleted.
 */
package com.intellij.httpClient.http.request.environment.auth

import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.psi.PsiElement

/**
 * An environment that holds auth configurations and the tokens obtained for them.
 */
interface HttpAuthAwareEnvironment {
  /**
   * Nullable: there may be nothing stored for the id.
   */
  fun getStoredAuth(id: String): HttpClientStoredAuthInfo?

  fun getConfig(id: String): PartialResult.ConcreteResult<AuthConfiguration<*>, String>

  fun storeAuth(id: String, authInfo: HttpClientStoredAuthInfo)

  fun deleteAuth(id: String)

  fun getConfigDeclaration(id: String): PsiElement?

  fun containsConfig(id: String): Boolean

  fun isAuthAcquired(id: String): Boolean
}
