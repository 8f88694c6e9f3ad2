package com.intellij.httpClient.http.request.run.preScript

import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The digests behind the pre-request script's `crypto` object. Data and results pass as hex strings, so the script
 * side can join parts given as text, hex or Base64.
 */
class HttpClientPreScriptCryptoSupport {
  /** [algorithm] is a JDK digest name (MD5, SHA-1, SHA-256, SHA-384, SHA-512). */
  fun digest(algorithm: String, dataHex: String): String =
    toHex(MessageDigest.getInstance(algorithm).digest(fromHex(dataHex)))

  /** [algorithm] is a JDK MAC name (HmacMD5, HmacSHA1, HmacSHA256, HmacSHA384, HmacSHA512). */
  fun hmac(algorithm: String, keyHex: String, dataHex: String): String {
    val mac = Mac.getInstance(algorithm)
    mac.init(SecretKeySpec(fromHex(keyHex), algorithm))
    return toHex(mac.doFinal(fromHex(dataHex)))
  }

  fun textToHex(text: String): String = toHex(text.toByteArray(Charsets.UTF_8))

  fun base64ToHex(base64: String): String = toHex(Base64.getDecoder().decode(base64))

  /**
   * URL-safe output has no padding.
   */
  fun hexToBase64(hex: String, urlSafe: Boolean): String =
    (if (urlSafe) Base64.getUrlEncoder().withoutPadding() else Base64.getEncoder()).encodeToString(fromHex(hex))

  /**
   * Two lowercase digits per byte; negative bytes print unsigned: -1 gives "ff".
   */
  private fun toHex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

  /**
   * An odd last digit is ignored: "abc" gives one byte 0xab. A non-hex pair throws
   * NumberFormatException.
   */
  private fun fromHex(hex: String): ByteArray = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}
