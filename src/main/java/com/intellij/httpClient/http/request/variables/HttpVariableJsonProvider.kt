package com.intellij.httpClient.http.request.variables

import com.intellij.httpClient.http.request.substitution.HttpDynamicVariableProvider

/**
 * A source of variables (an environment, the global context, file variables). [existingEnv] holds what the
 * sources before this one gave, so values may refer to them; the result is merged over it.
 */
interface HttpVariableJsonProvider {
  /**
   * By default a provider adds nothing: it returns a new empty context, whatever existingEnv
   * holds.
   */
  fun getHttpClientEnvContext(existingEnv: HttpClientEnvContext,
                              validateVariables: Boolean,
                              dynamicVariableProvider: HttpDynamicVariableProvider): HttpClientEnvContext = HttpClientEnvContext()
}
