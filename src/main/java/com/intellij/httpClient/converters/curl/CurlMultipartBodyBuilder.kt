/*
 * Turns multipart parts into curl `-F` values and keeps them in the order they were added; each
 * part keeps only the MIME type of its Content-Type, not the charset or the full value.
 */
package com.intellij.httpClient.converters.curl

import com.intellij.httpClient.converters.RequestBuilder
import java.io.File

/** Collects the `-F` parts of a multipart curl command in order. */
class CurlMultipartBodyBuilder : RequestBuilder.MultipartBodyBuilder<CurlRequestFormBody> {
  val parts: MutableList<CurlRequestFormBody> = mutableListOf()

  /**
   * File(fileName).name keeps only the last path segment, so "dir/a.txt" becomes filename=a.txt.
   */
  override fun createPartForFile(name: String, fileName: String, file: File, contentType: RequestBuilder.ContentTypeInfo): CurlRequestFormBody =
    CurlRequestFormBody(name, "@${file.absolutePath};filename=${File(fileName).name}", contentType.mimeType)

  override fun createPartForString(name: String, text: String, contentType: RequestBuilder.ContentTypeInfo): CurlRequestFormBody =
    CurlRequestFormBody(name, text, contentType.mimeType)

  override fun addFormBodyPart(part: CurlRequestFormBody) {
    parts.add(part)
  }
}
