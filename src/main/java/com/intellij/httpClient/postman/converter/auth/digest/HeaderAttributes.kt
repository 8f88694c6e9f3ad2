package com.intellij.httpClient.postman.converter.auth.digest

import com.intellij.httpClient.postman.converter.dto.httpClient.HttpScript

data class HeaderAttribute(val key: String, val value: String)

/**
 * hasher is the script expression that creates the hash object. Session variants hash ha1 again
 * with the nonces.
 */
enum class AlgorithmType(val hasher: String, val isSession: Boolean) {
  MD5("crypto.md5()", false),
  MD5_SESS("crypto.md5()", true),
  SHA256("crypto.sha256()", false),
  SHA256_SESS("crypto.sha256()", true),
}

enum class QopType { AUTH, AUTH_INT }

/**
 * The attributes of a digest Authorization header; password is used only to compute the response.
 */
data class HeaderAttributes(
  val username: HeaderAttribute,
  val password: HeaderAttribute,
  val realm: HeaderAttribute,
  val method: HeaderAttribute,
  val digestURI: HeaderAttribute,
  val nonce: HeaderAttribute,
  val qop: HeaderAttribute,
  val algorithm: HeaderAttribute,
  val nonceCount: HeaderAttribute,
  val clientNonce: HeaderAttribute,
  val opaque: HeaderAttribute,
  val response: HeaderAttribute,
) {
  /**
   * A pre-request script that computes the digest response (RFC 7616) with the client's crypto API and sets it as the
   * variable the header's response attribute refers to.
   */
  fun buildPreScript(algorithm: AlgorithmType): HttpScript {
    fun hash(vararg parts: String) =
      "${algorithm.hasher}.updateWithText(${parts.joinToString(" + \":\" + ")}).digest().toHex()"

    val qopType = qop.toQopType()
    val lines = mutableListOf<String>()
    lines += "let ha1 = ${hash(js(username), js(realm), js(password))};"
    // For the -sess variants, HA1 = H(H(user:realm:password):nonce:cnonce).
    if (algorithm.isSession) lines += "ha1 = ${hash("ha1", js(nonce), js(clientNonce))};"
    // auth-int also hashes the substituted request body into HA2.
    lines += if (qopType == QopType.AUTH_INT) "const ha2 = ${hash(js(method), js(digestURI), hash("request.body.tryGetSubstituted()"))};"
    else "const ha2 = ${hash(js(method), js(digestURI))};"
    // Without qop, the shorter form H(HA1:nonce:HA2) is used.
    lines += if (qopType != null) "const digest = ${hash("ha1", js(nonce), js(nonceCount), js(clientNonce), js(qop), "ha2")};"
    else "const digest = ${hash("ha1", js(nonce), "ha2")};"
    // The response attribute holds "{{name}}", and the script sets the variable name to the
    // computed digest.
    lines += "request.variables.set(\"${response.value.removeSurrounding("{{", "}}")}\", digest);"
    return HttpScript(lines, isEnvionment = true, isResultHandler = false)
  }

  /**
   * The attribute's value as a script expression: text as a string literal, each {{name}} read from the environment.
   */
  private fun js(attribute: HeaderAttribute): String =
    "\"" + attribute.value.replace("\\", "\\\\").replace("\"", "\\\"")
      .replace(Regex("\\{\\{(.+?)}}")) { "\" + request.environment.get(\"${it.groupValues[1]}\") + \"" } + "\""
}
