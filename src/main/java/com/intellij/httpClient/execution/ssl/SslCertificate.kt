/*
 * Reads a client certificate file into an SslCertStore according to its format. The
 * CertificateFormat companion guesses that format from the file extension and words the
 * explanation for when none matches. readCertificateToKeyStore reads the bytes, then builds a
 * PKCS12 store directly for P12 or a one-certificate store for DER. For PEM it parses every
 * CERTIFICATE block and looks for a private key in the same text.
 */
package com.intellij.httpClient.execution.ssl

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import java.io.ByteArrayInputStream
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import java.security.KeyStore
import java.security.cert.CertificateFactory

enum class CertificateFormat {
  PEM, DER, P12;

  companion object : SslFilesFormatGuessStrategy<CertificateFormat> {
    /**
     * Only the last extension counts, lowercased: client.CRT gives PEM, and client.pem.bak gives
     * null.
     */
    override fun guessFormat(path: Path): CertificateFormat? = when (path.extension.lowercase()) {
      "pem", "crt", "cer" -> PEM
      "der" -> DER
      "p12", "pfx" -> P12
      else -> null
    }

    override val guessExplanation: String
      get() = HttpClientExecutorBundle.message("http.request.ssl.certificate.format.guess.explanation")
  }
}

/**
 * A client certificate file: PEM (certificates, possibly with the private key), DER (one certificate) or P12.
 */
data class SslCertificate(val path: Path, val format: CertificateFormat) {

  @Throws(HttpRequestSslConfigurationException::class)
  fun readCertificateToKeyStore(context: SslConfigurationContext, passphrase: String?): SslCertStore {
    val bytes = try {
      Files.readAllBytes(path)
    }
    catch (e: Exception) {
      // A read failure is wrapped with the certificate part named, and the original exception is
      // kept as cause.
      throw HttpRequestSslConfigurationException(context.getErrorMessage(
        SslErrorDescriptor.CERTIFICATE, HttpClientExecutorBundle.message("http.request.ssl.cannot.read.file.error", path)), e)
    }
    val factory = CertificateFactory.getInstance("X.509")
    return when (format) {
      CertificateFormat.P12 -> SslCertStore.Full(KeyStore.getInstance("PKCS12").apply {
        load(ByteArrayInputStream(bytes), (passphrase ?: "").toCharArray())
      })
      CertificateFormat.DER -> SslCertStore.Raw(listOf(factory.generateCertificate(ByteArrayInputStream(bytes))))
      CertificateFormat.PEM -> {
        val text = String(bytes, Charsets.US_ASCII)
        // Every CERTIFICATE block becomes one chain entry, in file order.
        val chain = pemBlocks(text, "CERTIFICATE").map { factory.generateCertificate(ByteArrayInputStream(it)) }
        // The same text is searched for a key, so a PEM that bundles the certificates and the key
        // yields a Full store.
        val key = readPemPrivateKey(text, passphrase)
        if (key == null) {
          SslCertStore.Raw(chain)
        }
        else {
          // addPrivateKey drops the certificate entries, so the Full store holds the chain only
          // under the single key entry.
          SslCertStore.Raw(chain).apply { addPrivateKey(key, passphrase) }.getKeyStore().let { SslCertStore.Full(it) }
        }
      }
    }
  }
}
