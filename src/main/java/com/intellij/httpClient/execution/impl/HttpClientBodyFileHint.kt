package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.adapters.HttpClientContentType
import com.intellij.ide.highlighter.HtmlFileType
import com.intellij.ide.highlighter.XmlFileType
import com.intellij.json.JsonFileType
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.PlainTextFileType
import org.intellij.images.fileTypes.impl.ImageFileType
import org.intellij.images.fileTypes.impl.SvgFileType

/**
 * What the response tells about the file its body would be saved to: the Content-Disposition header and the MIME
 * type.
 */
class HttpClientBodyFileHint(val contentDisposition: String?, val mimeType: String) {
  /** The file type the MIME type names, or null when it names none known here. */
  val fileTypeHint: FileType?
    get() = when {
      HttpRequestHandlerUtil.isJsonMimeType(mimeType) -> JsonFileType.INSTANCE
      mimeType.endsWith("/html") -> HtmlFileType.INSTANCE
      // && binds tighter than ||. Every '/xml' type is XML, but '+xml' only outside image/, so
      // image/svg+xml falls through to the SVG case.
      mimeType.endsWith("/xml") || mimeType.endsWith("+xml") && !mimeType.startsWith("image/") -> XmlFileType.INSTANCE
      mimeType == "image/svg+xml" -> SvgFileType.INSTANCE
      // This must come after the SVG case; the remaining image types go here.
      mimeType.startsWith("image/") -> ImageFileType.INSTANCE
      // Other text types, e.g. text/css, open as plain text.
      HttpRequestHandlerUtil.isTextContentType(HttpClientContentType(mimeType, null)) -> PlainTextFileType.INSTANCE
      else -> null
    }
}
