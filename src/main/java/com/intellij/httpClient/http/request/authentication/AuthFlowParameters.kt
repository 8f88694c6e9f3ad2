package com.intellij.httpClient.http.request.authentication

import java.net.URLDecoder
import java.net.URLEncoder

/** The `application/x-www-form-urlencoded` text of [parameters], in their order; a repeated name is sent again. */
fun formUrlencodedBody(parameters: List<Pair<String, String>>): String =
  parameters.joinToString("&") { (name, value) -> encode(name) + "=" + encode(value) }

/**
 * The parameters of [url] that follow the first [marker] (`?` for a query, `#` for a fragment), decoded; a fragment
 * ends a query. None when the marker is absent.
 */
fun parseParametersAfter(url: String, marker: String): Map<String, String> {
  val start = url.indexOf(marker)
  if (start == -1) return emptyMap()
  // For "?" the fragment is cut off, e.g. "cb?code=a#x" gives code=a. For "#" everything after the
  // marker counts.
  val text = url.substring(start + marker.length).let { if (marker != "#") it.substringBefore('#') else it }
  // Empty pieces from "&&" or a trailing '&' are skipped.
  return text.split('&').filter { it.isNotEmpty() }.associate {
    // A name without '=' gets an empty value; a repeated name keeps its last value.
    decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
  }
}

/** [text] as a form-encoded body or a query carries it. */
internal fun encode(text: String): String = URLEncoder.encode(text, Charsets.UTF_8)

private fun decode(text: String): String = URLDecoder.decode(text, Charsets.UTF_8)
