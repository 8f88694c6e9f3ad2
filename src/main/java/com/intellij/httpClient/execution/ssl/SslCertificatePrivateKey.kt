/*
 * Reads a client certificate's private key from its own file and turns PKCS#8 bytes into a Java
 * PrivateKey. convertToJavaPrivateKey reads the file, then hands DER bytes to pkcs8PrivateKey
 * directly and PEM text to readPemPrivateKey. SslCertificate also uses pemBlocks and
 * readPemPrivateKey for PEM certificates. An encrypted PEM key is decrypted with the passphrase
 * before the same PKCS#8 step.
 */
package com.intellij.httpClient.execution.ssl

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.EncryptedPrivateKeyInfo
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

enum class PrivateKeyFormat {
  PEM, DER;

  companion object : SslFilesFormatGuessStrategy<PrivateKeyFormat> {
    /**
     * Extensions match case-insensitively; a .key file is taken as PEM, and an unlisted extension
     * gives null.
     */
    override fun guessFormat(path: Path): PrivateKeyFormat? = when (path.extension.lowercase()) {
      "pem", "key" -> PEM
      "der" -> DER
      else -> null
    }

    override val guessExplanation: String
      get() = HttpClientExecutorBundle.message("http.request.ssl.key.format.guess.explanation")
  }
}

/**
 * The private key of a client certificate in its own file: PKCS#8, in PEM (plain or encrypted) or DER.
 */
data class SslCertificatePrivateKey(val path: Path, val format: PrivateKeyFormat) {

  @Throws(HttpRequestSslConfigurationException::class)
  fun convertToJavaPrivateKey(context: SslConfigurationContext, passphrase: String?): PrivateKey? {
    val bytes = try {
      Files.readAllBytes(path)
    }
    catch (e: Exception) {
      // A read failure is reported against the key part, with the original exception as cause.
      throw HttpRequestSslConfigurationException(context.getErrorMessage(
        SslErrorDescriptor.KEY, HttpClientExecutorBundle.message("http.request.ssl.cannot.read.file.error", path)), e)
    }
    return when (format) {
      PrivateKeyFormat.DER -> pkcs8PrivateKey(bytes)
      // Null when the PEM text holds neither an unencrypted nor an encrypted key block.
      PrivateKeyFormat.PEM -> readPemPrivateKey(String(bytes, Charsets.US_ASCII), passphrase)
    }
  }
}

/** The Base64 contents of each `-----BEGIN <type>-----` block. */
internal fun pemBlocks(text: String, type: String): List<ByteArray> =
  Regex("-----BEGIN $type-----(.*?)-----END $type-----", RegexOption.DOT_MATCHES_ALL).findAll(text)
    .map { Base64.getMimeDecoder().decode(it.groupValues[1]) }
    .toList()

/** The first PKCS#8 key of a PEM text, decrypted with [passphrase] when encrypted; null when there is none. */
internal fun readPemPrivateKey(text: String, passphrase: String?): PrivateKey? {
  // An unencrypted block is tried first; its pattern needs BEGIN directly before PRIVATE KEY, so
  // an ENCRYPTED PRIVATE KEY block never matches here.
  pemBlocks(text, "PRIVATE KEY").firstOrNull()?.let { return pkcs8PrivateKey(it) }
  val encrypted = pemBlocks(text, "ENCRYPTED PRIVATE KEY").firstOrNull() ?: return null
  val info = EncryptedPrivateKeyInfo(encrypted)
  // The password-based secret is derived from the passphrase with the algorithm named inside the
  // encrypted key info.
  val secret = SecretKeyFactory.getInstance(info.algName).generateSecret(PBEKeySpec((passphrase ?: "").toCharArray()))
  val cipher = Cipher.getInstance(info.algName).apply { init(Cipher.DECRYPT_MODE, secret, info.algParameters) }
  // getKeySpec decrypts to PKCS#8, whose bytes then go through the same algorithm probing as an
  // unencrypted key.
  return pkcs8PrivateKey(info.getKeySpec(cipher).encoded)
}

internal fun pkcs8PrivateKey(bytes: ByteArray): PrivateKey {
  val spec = PKCS8EncodedKeySpec(bytes)
  var failure: Exception? = null
  // KeyFactory needs an algorithm name, so each is tried in order and the first that parses wins;
  // an EC key fails as RSA, then succeeds as EC.
  for (algorithm in listOf("RSA", "EC", "Ed25519", "DSA")) {
    try {
      return KeyFactory.getInstance(algorithm).generatePrivate(spec)
    }
    catch (e: Exception) {
      failure = e
    }
  }
  // Reached only when all four fail, so failure holds the exception from DSA, which is rethrown.
  throw failure!!
}
