package com.intellij.httpClient.execution.ssl

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import org.jetbrains.annotations.Nls
import java.security.KeyStore
import java.security.PrivateKey

/**
 * Represents an SSL configuration for HTTP(s) requests.
 *
 * This class encapsulates the necessary components for SSL configuration,
 * including an optional client certificate, the associated key, an option to bypass SSL validation,
 * and an optional passphrase for the keystore. It is designed to handle valid SSL configurations
 * and configurations that encounter errors, ensuring that appropriate actions can be taken accordingly.
 *
 * Instances of this class can be applied to an [SslConfigurationTarget], e.g. to build an `SSLContext`.
 *
 */
sealed interface SslConfiguration {

  /**
   * Applies this SSL configuration to the target.
   */
  @Throws(HttpRequestSslConfigurationException::class)
  fun <T> applyTo(configurator: SslConfigurationTarget<T>): T

  companion object {
    fun create(
      certificate: SslCertificate?,
      key: SslCertificatePrivateKey?,
      insecureSslConnection: Boolean,
      context: SslConfigurationContext,
      passphraseProvider: (suspend () -> String?)?,
    ): SslConfiguration {
      // Without a provider the passphrase stays null and the configuration is usable at once; with
      // one, the caller must first call toConfigured.
      return if (passphraseProvider == null)
        Configured(certificate, key, insecureSslConnection, context = context)
      else NotYetConfigured(certificate, key, insecureSslConnection, context, passphraseProvider)
    }
  }

  data class Error(
    @Nls val error: String,
  ) : SslConfiguration {
    /**
     * @throws HttpRequestSslConfigurationException
     */
    @Throws(HttpRequestSslConfigurationException::class)
    override fun <T> applyTo(configurator: SslConfigurationTarget<T>): T {
      // An Error configuration cannot be applied; every call fails with the stored message.
      throw HttpRequestSslConfigurationException(error)
    }
  }

  /**
   * Represents an SSL configuration for HTTP requests.
   *
   * @property certificate The certificate to use for SSL authentication. May be null if no certificate is required.
   * @property key The private key associated with the certificate. May be null if no key is required.
   * @property insecureSslConnection Indicates whether an insecure SSL connection should be allowed.
   * @property passphrase The passphrase used to decrypt the [key] or read the [certificate] (if needed).
   */
  data class Configured(
    val certificate: SslCertificate?,
    val key: SslCertificatePrivateKey?,
    val insecureSslConnection: Boolean = false,
    val passphrase: String? = null,
    private val context: SslConfigurationContext = SslConfigurationContext.Default,
  ) : SslConfiguration {
    @Throws(HttpRequestSslConfigurationException::class)
    private fun createKeyStore(): KeyStore? {
      // With no certificate there is no client key store, and applyTo sets up only the trust
      // manager.
      val certificate = this.certificate ?: return null
      try {
        val keyStore: SslCertStore = certificate.readCertificateToKeyStore(context, passphrase)

        // A certificate file must provide the private key itself or be paired with a separate key,
        // but never both; each other combination throws with its own error message.
        if (key == null && !keyStore.containsKey) {
          throw HttpRequestSslConfigurationException(context.getErrorMessage(
            SslErrorDescriptor.CONFIGURATION,
            HttpClientExecutorBundle.message("http.request.ssl.cannot.determine.key.for.cert.error")
          ))
        }
        else if (key != null && keyStore.containsKey) {
          throw HttpRequestSslConfigurationException(context.getErrorMessage(
            SslErrorDescriptor.KEY,
            HttpClientExecutorBundle.message("http.request.ssl.cert.file.already.contains.key.error")
          ))
        }
        else if (key != null && keyStore is SslCertStore.Raw) {
          // A separate key is merged only into a Raw store; if it converts to null, the store is
          // returned without a key and no error is raised here.
          key.convertToJavaPrivateKey(context, passphrase)?.let { privateKey: PrivateKey ->
            keyStore.addPrivateKey(privateKey, passphrase)
          }
        }

        return keyStore.getKeyStore()
      }
      catch (e: Throwable) {
        // Configuration errors already carry a formatted message and are rethrown unchanged; any
        // other failure is wrapped under the KEY descriptor.
        if (e is HttpRequestSslConfigurationException) {
          throw e
        }

        throw HttpRequestSslConfigurationException(context.getErrorMessage(
          SslErrorDescriptor.KEY,
          HttpClientExecutorBundle.message("http.request.ssl.cannot.add.key.to.key.store.error", e.localizedMessage)
        ), e)
      }
    }

    /**
     * @throws HttpRequestSslConfigurationException
     */
    @Throws(HttpRequestSslConfigurationException::class)
    override fun <T> applyTo(configurator: SslConfigurationTarget<T>): T {
      // The key store is built before the trust manager is configured, so a bad certificate or key
      // fails here and the target is never touched.
      val keyStore = createKeyStore()
      configurator.configureTrustManager(insecureSslConnection)

      if (keyStore != null) {
        try {
          // Any failure here other than a configuration error is rewrapped under the CONFIGURATION
          // descriptor.
          configurator.configureKeyStore(keyStore, passphrase)
        }
        catch (e: Throwable) {
          if (e is HttpRequestSslConfigurationException) {
            throw e
          }

          throw HttpRequestSslConfigurationException(context.getErrorMessage(
            SslErrorDescriptor.CONFIGURATION,
            HttpClientExecutorBundle.message("http.request.ssl.cannot.add.key.store.to.ssl.context.error", e.localizedMessage)
          ), e)
        }
      }

      return configurator.finish()
    }
  }

  /**
   * Represents an SSL configuration for HTTP request that has yet to be fully initialized.
   */
  data class NotYetConfigured(
    val certificate: SslCertificate?,
    val key: SslCertificatePrivateKey?,
    val insecureSslConnection: Boolean = false,
    val context: SslConfigurationContext = SslConfigurationContext.Default,
    private val passphraseProvider: suspend () -> String?,
  ) : SslConfiguration {
    override fun <T> applyTo(configurator: SslConfigurationTarget<T>): T {
      // Asking for the passphrase may suspend, which this synchronous method cannot do, so it
      // always throws IllegalStateException.
      error("Cannot get SSLContext from `NotYetConfigured`. Extract final configuration from `toConfigured`")
    }

    suspend fun toConfigured(): Configured {
      // The provider is called again on each toConfigured call, and its result may be null.
      val passphrase = passphraseProvider()
      return Configured(certificate, key, insecureSslConnection, passphrase, context)
    }
  }
}
