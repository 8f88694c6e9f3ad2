package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.adapters.parseContentType
import java.net.URI
import java.net.URLEncoder
import java.nio.charset.Charset

/**
 * In getEncoding the last Content-Type header wins; a missing or unknown charset yields UTF-8.
 */
object HttpRequestHandlerHelper {
  /**
   * The charset of the request body: the one in the request's Content-Type header, UTF-8 otherwise.
   */
  @JvmStatic
  fun getEncoding(request: RestClientRequest): String =
    request.headers.lastOrNull { it.key.equals("Content-Type", ignoreCase = true) }
      ?.let { parseContentType(it.value).charset?.name() }
    ?: Charsets.UTF_8.name()

  /**
   * The URL with the request's query parameters appended, names and values URL-encoded as UTF-8.
   */
  @JvmStatic
  fun getFullUri(url: String, request: RestClientRequest): String {
    if (!request.parametersEnabled || request.parameters.isEmpty()) return url
    val query = request.parameters.joinToString("&") {
      URLEncoder.encode(it.key, Charsets.UTF_8) + "=" + URLEncoder.encode(it.value, Charsets.UTF_8)
    }
    // The fragment is cut off first, so the query lands before '#'.
    val fragment = url.indexOf('#').takeIf { it >= 0 }?.let { url.substring(it) } ?: ""
    val base = url.removeSuffix(fragment)
    // With x=1: "a/b#f" becomes "a/b?x=1#f" and "a?y=2" becomes "a?y=2&x=1". A trailing ? or &
    // gets no added separator.
    val separator = if (!base.contains('?')) "?" else if (base.endsWith("?") || base.endsWith("&")) "" else "&"
    return base + separator + query + fragment
  }

  /**
   * Drops a byte order mark that decoding left at the start of a text body.
   */
  @JvmStatic
  fun cleanBody(text: String, charset: Charset, mimeType: String): String = text.removePrefix("\uFEFF")

  /**
   * Moves the cookies of the request's Cookie headers into its biscuits, for the request's host and any path, and
   * removes those headers; the cookie jar sends them again.
   */
  @JvmStatic
  fun convertCookieHeadersToBiscuits(request: RestClientRequest) {
    val cookieHeaders = request.headers.filter { it.key.equals("Cookie", ignoreCase = true) }
    if (cookieHeaders.isEmpty()) return
    val host = runCatching { URI(request.url).host }.getOrNull()
    for (header in cookieHeaders) {
      for (pair in header.value.split(';')) {
        // "a=1; b" gives cookie a with value 1 and cookie b with an empty value. Pieces without a
        // name are skipped. A URL that does not parse leaves host null.
        val name = pair.substringBefore('=').trim()
        if (name.isEmpty()) continue
        request.addBiscuit(RestClientRequest.Biscuit(name, pair.substringAfter('=', "").trim(), host, "/", -1))
      }
    }
    request.headers.removeAll(cookieHeaders)
  }
}
