package com.intellij.httpClient.converters.curl

import com.intellij.httpClient.converters.RequestBuilder

/**
 * One part of a multipart curl command, `-F 'name=value;type=...'`; a file part has the value `@path;filename=...`.
 * Headers other than the Content-Disposition and Content-Type the part already states go as `;headers=`.
 */
class CurlRequestFormBody(private val name: String, private val value: String, private val mimeType: String?) : RequestBuilder.RequestFormBodyPart {
  private val headers = mutableListOf<RequestFieldParam>()

  override fun addHeader(name: String, value: String?) {
    // Headers with a null value are dropped. Content-Disposition and Content-Type are always
    // skipped, because the part's name, filename and type already state them.
    if (value != null && !name.equals("Content-Disposition", true) && !name.equals("Content-Type", true)) {
      headers.add(RequestFieldParam(name, value))
    }
  }

  fun formValue(): String =
    "$name=$value" + (mimeType?.let { ";type=$it" } ?: "") + headers.joinToString("") { (name, value) -> ";headers=\"$name: $value\"" }
}
