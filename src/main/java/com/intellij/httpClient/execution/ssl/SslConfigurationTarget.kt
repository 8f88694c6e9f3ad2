package com.intellij.httpClient.execution.ssl

import java.security.KeyStore

/**
 * What an [SslConfiguration] is applied to, e.g. an engine's SSL context; [finish] gives the result.
 */
interface SslConfigurationTarget<T> {
  /** With [insecureSslConnection] every server certificate is trusted. */
  fun configureTrustManager(insecureSslConnection: Boolean)

  /** The client certificate and its key; [passphrase] protects the key in [keyStore]. */
  fun configureKeyStore(keyStore: KeyStore, passphrase: String?)

  /**
   * Gives the result of the configure calls made before it.
   */
  fun finish(): T
}
