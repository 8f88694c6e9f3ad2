package com.intellij.httpClient.execution.ssl

import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.Certificate

/**
 * A client certificate read into a key store: [Full] when the file held its private key too, [Raw] when the key
 * comes separately.
 */
sealed class SslCertStore {
  abstract fun getKeyStore(): KeyStore

  /**
   * True when any alias is a key entry; a Raw store holds only certificate entries until
   * addPrivateKey is called.
   */
  val containsKey: Boolean get() = getKeyStore().aliases().toList().any { getKeyStore().isKeyEntry(it) }

  class Full(private val keyStore: KeyStore) : SslCertStore() {
    override fun getKeyStore(): KeyStore = keyStore
  }

  class Raw(private val chain: List<Certificate>) : SslCertStore() {
    /**
     * Built in memory: load(null, null) makes an empty store, which KeyStore needs before entries
     * can be set.
     */
    private val keyStore = KeyStore.getInstance("PKCS12").apply {
      load(null, null)
      // Aliases are certificate-0, certificate-1, … in chain order; an empty chain gives an empty
      // store.
      chain.forEachIndexed { i, certificate -> setCertificateEntry("certificate-$i", certificate) }
    }

    override fun getKeyStore(): KeyStore = keyStore

    /** Stores [privateKey] with the certificate chain, protected by [passphrase]. */
    fun addPrivateKey(privateKey: PrivateKey, passphrase: String?) {
      // The certificate entries are dropped; the key entry's chain carries the certificates, so
      // the store ends with the single entry "client".
      keyStore.aliases().toList().forEach { keyStore.deleteEntry(it) }
      // A null passphrase is stored as the empty password.
      keyStore.setKeyEntry("client", privateKey, (passphrase ?: "").toCharArray(), chain.toTypedArray())
    }
  }
}
