package com.intellij.httpClient.execution.adapters

import java.nio.charset.Charset
import java.util.Locale

/**
 * A MIME type with the charset given for it, if any.
 */
data class HttpClientContentType(val mimeType: String, val charset: Charset?) {
  companion object {
    @JvmField
    val TEXT_PLAIN: HttpClientContentType = HttpClientContentType("text/plain", null)
  }
}

/**
 * Parses a Content-Type value such as `text/html; charset=UTF-8`. The MIME type is lower-cased; an unknown or
 * malformed charset is dropped.
 */
fun parseContentType(contentType: String): HttpClientContentType {
  // A value without ';' still gives one part, so parts[0] always exists. For example, 'text/HTML;
  // charset="utf-8"' gives text/html and UTF-8.
  val parts = contentType.split(';')
  val mimeType = parts[0].trim().lowercase(Locale.ROOT)
  val charsetName = parts.drop(1)
    .map { it.trim() }
    .firstOrNull { it.startsWith("charset=", ignoreCase = true) }
    ?.substringAfter('=')?.trim()?.removeSurrounding("\"")
  // Charset.forName throws on illegal or unsupported names; those names become a null charset.
  val charset = charsetName?.let { runCatching { Charset.forName(it) }.getOrNull() }
  return HttpClientContentType(mimeType, charset)
}
