/*
 * Turns a Postman digest-auth attribute list into a header-based HttpClientAuth. getDigestAuth
 * reads the attributes into a key-to-value map, and buildHeaderAttributes fills in the request
 * method and URI. Any attribute that is absent becomes an environment-variable reference.
 * buildHeaderValue then renders the "Digest …" header text. The algorithm name picks the
 * pre-request script: a supported name goes to buildPreScript, and any other name gets a script
 * whose only line says the algorithm is not supported.
 */
package com.intellij.httpClient.postman.converter.auth.digest

import com.intellij.httpClient.postman.HttpUrl
import com.intellij.httpClient.postman.converter.auth.HttpClientAuth
import com.intellij.httpClient.postman.converter.auth.generateAuthHeader
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpScript
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuthAttribute
import com.intellij.httpClient.postman.converter.toEnvVariable
import java.net.URL

private const val ALGORITHM = "algorithm"
private const val REALM = "realm"
private const val NONCE = "nonce"
private const val URI = "uri"
private const val QOP = "qop"
private const val OPAQUE = "opaque"
private const val NONCE_COUNT = "nonceCount"
private const val CLIENT_NONCE = "clientNonce"
private const val METHOD = "method"
private const val RESPONSE = "response"

fun getDigestAuth(attributes: List<PostmanAuthAttribute>, method: String, url: HttpUrl): HttpClientAuth {
    // Attributes are grouped by key and only the first value of each key is kept, so [realm="a",
    // realm="b"] gives realm "a". A non-string value is stored as null, which later falls back to
    // an environment variable.
    val digestAuth = attributes.groupBy({ it.key }, { it.value as? String })
        .mapValues { (_, list) -> list.firstOrNull() }

    val headerAttributes = digestAuth.buildHeaderAttributes(method, url)
    val digestHeaderValue = headerAttributes.buildHeaderValue()

    val algoName = headerAttributes.algorithm.value
    val algoType = algoName.toAlgorithmType()

    // Only the four exact algorithm names recognised by toAlgorithmType reach buildPreScript. Any
    // other name, such as "SHA-512", yields a script holding "algorithm=SHA-512 is not supported".
    val preScript = algoType?.let { headerAttributes.buildPreScript(it) }
        ?: HttpScript(listOf("$ALGORITHM=$algoName is not supported"), false, false)

    val endScript = null

    return HttpClientAuth.HeaderAuth(generateAuthHeader(digestHeaderValue, preScript), endScript)
}

private fun HeaderAttributes.buildHeaderValue(): String {
    val qop = this.qop
    val attributes = mutableListOf<HeaderAttribute>()

    attributes.add(username)
    attributes.add(realm)
    attributes.add(nonce)
    attributes.add(digestURI)
    attributes.add(algorithm)
    // The qop, nc and cnonce entries are written only when qop is exactly "auth" or "auth-int".
    // For any other qop value all three are left out of the header.
    when (qop.toQopType()) {
        QopType.AUTH, QopType.AUTH_INT -> {
            attributes.add(this.qop)
            attributes.add(nonceCount)
            attributes.add(clientNonce)
        }

        else -> {}
    }
    attributes.add(this.response)

    // An empty opaque value is left out of the header entirely.
    if (opaque.value.isNotEmpty()) {
        attributes.add(opaque)
    }

    // Produces text such as "Digest username="a", realm="b", ...", with algorithm, qop and nc left unquoted.
    return attributes.joinToString(
        separator = ", ",
        prefix = "Digest ",
    ) {
        if (it.key == ALGORITHM || it.key == QOP || it.key == "nc") "${it.key}=${it.value}" else "${it.key}=\"${it.value}\""
    }
}

private fun Map<String, String?>.buildHeaderAttributes(
    method: String,
    url: HttpUrl,
): HeaderAttributes {
    val fullUrl = url.toFullUrl(false)

    // The URI attribute keeps only the path and query of the URL; if the URL cannot be parsed, the full URL
    // is used as is.
    val urlWithoutProtocol = try {
        val path = URL(fullUrl).file
        url.copy(path).toFullUrl(false)
    } catch (e: Exception) {
        fullUrl
    }

    val username = retrieveOrAsEnvVariable("username")
    val password = retrieveOrAsEnvVariable("password")
    val realm = retrieveOrAsEnvVariable(REALM)
    val method = HeaderAttribute(METHOD, method)
    val digestURI = HeaderAttribute(URI, urlWithoutProtocol)
    val nonce = retrieveOrAsEnvVariable(NONCE)
    // The Postman keys nonceCount and clientNonce are emitted under the header names "nc" and
    // "cnonce". The quoting rule in buildHeaderValue depends on the "nc" name.
    val nonceCount = retrieveOrAsEnvVariable(NONCE_COUNT, "nc")
    val qop = retrieveOrAsEnvVariable(QOP)
    val clientNonce = retrieveOrAsEnvVariable(CLIENT_NONCE, "cnonce")
    val opaque = retrieveOrAsEnvVariable(OPAQUE)
    val algorithm = retrieveOrAsEnvVariable(ALGORITHM)
    val response = retrieveOrAsEnvVariable(RESPONSE)

    return HeaderAttributes(
        username,
        password,
        realm,
        method,
        digestURI,
        nonce,
        qop,
        algorithm,
        nonceCount,
        clientNonce,
        opaque,
        response,
    )
}

// Missing attributes are referenced as environment variables instead
private fun Map<String, String?>.retrieveOrAsEnvVariable(key: String, headerKeyName: String? = null): HeaderAttribute {
    // A key that is present but maps to null also falls back to the environment-variable
    // reference.
    val value = this[key] ?: key.toEnvVariable()

    val headerKey = headerKeyName ?: key
    return HeaderAttribute(headerKey, value)
}

/**
 * Matching is exact and case-sensitive, so "md5" or "sha-256" returns null and is treated as
 * unsupported.
 */
private fun String.toAlgorithmType(): AlgorithmType? = when (this) {
    "MD5-sess" -> AlgorithmType.MD5_SESS
    "SHA-256" -> AlgorithmType.SHA256
    "SHA-256-sess" -> AlgorithmType.SHA256_SESS
    "MD5" -> AlgorithmType.MD5
    else -> null
}

/**
 * Only "auth" and "auth-int" map to a QopType, and any other value, including an empty one, gives
 * null.
 */
fun HeaderAttribute.toQopType(): QopType? = when (value) {
    "auth" -> QopType.AUTH
    "auth-int" -> QopType.AUTH_INT
    else -> null
}
