/*
 * Models one multipart part as the engine holds it, and writes it back as request-file text. The
 * Content-Type comes from the full value when it parses. Otherwise it comes from the MIME type, or
 * else from the subclass default: application/octet-stream for files, text/plain for text. A
 * separately given charset replaces the parsed one only when Charset.forName accepts its name.
 * Otherwise the type is kept unchanged.
 */
package com.intellij.httpClient.execution

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.execution.adapters.HttpClientContentType
import com.intellij.httpClient.execution.adapters.parseContentType
import java.io.File
import java.nio.charset.Charset

/**
 * One part of a multipart request body: a file or a text.
 */
sealed class RestClientFormBodyPart(val fieldName: String, contentType: RequestBuilder.ContentTypeInfo, defaultMimeType: String)
  : RequestBuilder.RequestFormBodyPart {

  /** The part's Content-Type; a charset asked for separately wins over one in the Content-Type value. */
  val rawContentType: HttpClientContentType = (contentType.contentType()?.let(::parseContentType)
                                               ?: HttpClientContentType(contentType.mimeType() ?: defaultMimeType, null)).let { type ->
    contentType.charset()?.let { runCatching { Charset.forName(it) }.getOrNull() }?.let { type.copy(charset = it) } ?: type
  }

  val headers: MutableList<RestClientRequest.KeyValuePair> = mutableListOf()

  override fun addHeader(name: String, value: String?) {
    // A null value is stored as an empty string, so the header still appears in
    // toPsiRepresentation.
    headers.add(RestClientRequest.KeyValuePair(name, value ?: ""))
  }

  /** The part as a request file writes it: its headers, a blank line, then its content. */
  fun toPsiRepresentation(): String {
    val fileName = (this as? RestClientFileBodyPart)?.let { "; filename=\"${it.fileName}\"" } ?: ""
    // Content-Disposition and Content-Type are written below from the part's own fields. Added
    // headers with those names, in any letter case, are dropped so they do not appear twice.
    val otherHeaders = headers.filter { !it.key.equals("Content-Disposition", true) && !it.key.equals("Content-Type", true) }
    return buildString {
      append("Content-Disposition: form-data; name=\"$fieldName\"$fileName\n")
      append("Content-Type: ${rawContentType.mimeType}\n")
      otherHeaders.forEach { append("${it.key}: ${it.value}\n") }
      append("\n")
      // A file part is written as `< path`, and a text part as its content.
      append(when (this@RestClientFormBodyPart) {
               is RestClientFileBodyPart -> "< ${file.path}"
               is RestClientStringBodyPart -> content
             })
    }
  }

  class RestClientFileBodyPart(fieldName: String, val fileName: String, val file: File, contentType: RequestBuilder.ContentTypeInfo)
    : RestClientFormBodyPart(fieldName, contentType, "application/octet-stream")

  class RestClientStringBodyPart(fieldName: String, val content: String, contentType: RequestBuilder.ContentTypeInfo)
    : RestClientFormBodyPart(fieldName, contentType, "text/plain")
}
