/*
 * Collects key and trust managers as the configure calls arrive, then hands both out together from
 * finish. Each configure call overwrites the earlier setting of the same manager.
 */
package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.execution.ssl.SslConfigurationTarget
import io.netty.handler.ssl.util.InsecureTrustManagerFactory
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.TrustManagerFactory

/**
 * Turns an SSL configuration into the key and trust managers for Netty; null leaves the JDK default.
 */
internal class NettySslConfigurationTarget : SslConfigurationTarget<Pair<KeyManagerFactory?, TrustManagerFactory?>> {
  private var keyManager: KeyManagerFactory? = null
  private var trustManager: TrustManagerFactory? = null

  /**
   * The insecure factory accepts any server certificate; otherwise null keeps the default trust.
   */
  override fun configureTrustManager(insecureSslConnection: Boolean) {
    trustManager = if (insecureSslConnection) InsecureTrustManagerFactory.INSTANCE else null
  }

  override fun configureKeyStore(keyStore: KeyStore, passphrase: String?) {
    keyManager = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply {
      // A missing passphrase is passed as an empty char array.
      init(keyStore, (passphrase ?: "").toCharArray())
    }
  }

  override fun finish(): Pair<KeyManagerFactory?, TrustManagerFactory?> = keyManager to trustManager
}
