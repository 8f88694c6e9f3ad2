/*
 * Turns reactor-netty responses into client types: the content type comes from the Content-Type
 * header, and received cookies become RestClientRequest.Biscuit values resolved against the
 * response URL. Biscuits are joined back into one Cookie header, with values quoted only when
 * needed.
 */
package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.adapters.HttpClientContentType
import com.intellij.httpClient.execution.adapters.parseContentType
import com.intellij.openapi.util.text.StringUtil
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.cookie.Cookie
import reactor.netty.http.client.HttpClientResponse
import java.net.URL
import java.time.Instant

internal fun extractContentType(resp: HttpClientResponse): HttpClientContentType {
    // A response without the header counts as plain text.
    val contentTypeHeader = resp.responseHeaders()[HttpHeaderNames.CONTENT_TYPE]
        ?: return HttpClientContentType.TEXT_PLAIN
    return parseContentType(contentTypeHeader)
}

/**
 * If a value contains any of these, it is quoted and escaped before sending.
 */
private val specialChars: Set<Char> = setOf('"', '\\', '\n', '\r', '\t', ' ', ',', ';')

// Cookie max age is given in seconds
private fun Cookie.asBiscuit(receivedFrom: URL) = RestClientRequest.Biscuit(
    name() ?: "",
    value()?.unwrapQuotes() ?: "",
    domain() ?: receivedFrom.host,
    path() ?: receivedFrom.path,
    if (maxAge() == Long.MIN_VALUE) -1 else Instant.now().toEpochMilli() + maxAge() * 1000
)

private fun String.wrapInQuotes(): String {
    val needQuotes = this.any(specialChars::contains)
    return if (needQuotes) {
        "\"" + StringUtil.escapeChars(this, '"', '\\') + "\""
    } else this
}

private fun String.unwrapQuotes(): String {
    return if (startsWith("\"") && endsWith("\"")) {
        StringUtil.unescapeChar(this.removeSurrounding("\""), '\\')!!
    } else this
}

/**
 * Expiry is fixed at conversion time: max age Long.MIN_VALUE (unset) gives -1; otherwise max age
 * 60 gives current epoch millis plus 60000. A missing domain or path falls back to the response
 * URL's host or path.
 */
fun HttpClientResponse.biscuits(): List<RestClientRequest.Biscuit> {
    return cookies().values.flatten().map { it.asBiscuit(URL(resourceUrl())) }
}

/**
 * A missing path sorts as length 1, like "/". Ties keep input order because the sort is stable. An
 * empty list gives an empty string.
 */
fun biscuitsToHeader(biscuits: List<RestClientRequest.Biscuit>): String? {
    // Cookies with longer paths go first
    return biscuits.sortedBy { -(it.path?.length ?: 1) }
        .joinToString("; ") { "${it.name ?: ""}=${(it.value ?: "").wrapInQuotes()}" }
}
