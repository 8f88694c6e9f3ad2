/*
 * Turns a Postman request body into .http body text and, for most modes, the Content-Type header
 * it implies. retrieveBody chooses by mode; form data is built by formData and appendPart as a
 * multipart body delimited by the fixed boundary, and file paths in file and form modes become "<
 * path" lines.
 */
package com.intellij.httpClient.postman.converter

import com.intellij.httpClient.postman.converter.dto.httpClient.HttpClientBody
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpClientHeader
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanBody
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanFormDataAttribute
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanFormDataFileSrc
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanModeType

private const val CONTENT_TYPE = "Content-Type"
/**
 * Must be the same in the multipart Content-Type header and in every delimiter appendPart and
 * formData write.
 */
private const val BOUNDARY = "WebAppBoundary"

/**
 * A raw language not in this map, or none, gives a body without a Content-Type header.
 */
private val rawLanguageContentTypes = mapOf(
  "json" to "application/json",
  "xml" to "application/xml",
  "html" to "text/html",
  "javascript" to "application/javascript",
  "text" to "text/plain",
)

fun isGraphql(body: PostmanBody): Boolean = body.mode == PostmanModeType.GRAPHQL

/**
 * The body as .http text; null for a disabled body or one without a mode. Disabled form fields are left out.
 */
fun PostmanBody.retrieveBody(): HttpClientBody? {
  // Checked before mode, so a disabled body yields null whatever its mode.
  if (disabled) return null
  return when (mode) {
    PostmanModeType.RAW -> {
      // A missing level anywhere in options.raw.language gives a null language.
      val language = options?.get("raw")?.get("language")?.textValue()
      HttpClientBody(raw.orEmpty(), rawLanguageContentTypes[language]?.let { HttpClientHeader(CONTENT_TYPE, it) })
    }
    // Each enabled field becomes "key=value"; a field with a null value becomes "key=".
    PostmanModeType.URLENCODED -> HttpClientBody(
      urlencoded.orEmpty().filterNot { it.disabled }.joinToString("$AMPERSAND$NEW_LINE") { "${it.key}=${it.value.orEmpty()}" },
      HttpClientHeader(CONTENT_TYPE, "application/x-www-form-urlencoded"))
    PostmanModeType.FORMDATA -> HttpClientBody(formData(), HttpClientHeader(CONTENT_TYPE, "multipart/form-data; boundary=$BOUNDARY"))
    // src wins over inline content: src "data.bin" gives "< data.bin"; with neither, the body text
    // is empty.
    PostmanModeType.FILE -> HttpClientBody(file?.src?.let { "< $it" } ?: file?.content.orEmpty())
    PostmanModeType.GRAPHQL -> {
      val query = graphql?.get("query")?.textValue().orEmpty()
      // Variables given as a JSON string are kept as text, any other JSON is pretty-printed.
      val variables = graphql?.get("variables")?.let { if (it.isTextual) it.textValue() else it.toPrettyString() }
      // Blank or missing variables leave the query alone; otherwise query and variables are
      // separated by two NEW_LINEs.
      HttpClientBody(if (variables.isNullOrBlank()) query else "$query$NEW_LINE$NEW_LINE$variables")
    }
    null -> null
  }
}

/**
 * One part per text field and per file of a file field, each file read with "< path".
 */
private fun PostmanBody.formData(): String = buildString {
  // A null formdata list yields no parts, only the closing delimiter.
  for (attribute in formdata.orEmpty()) {
    when (attribute) {
      is PostmanFormDataAttribute.TextFormData -> if (!attribute.disabled) {
        appendPart(attribute.key, null, attribute.contentType, attribute.value.orEmpty())
      }
      is PostmanFormDataAttribute.FileFormData -> if (!attribute.disabled) {
        // Only string entries of a list count; a null src gives no part, so such a field is
        // dropped.
        val paths = when (val src = attribute.src) {
          is PostmanFormDataFileSrc.StringSrc -> listOf(src.value)
          is PostmanFormDataFileSrc.ListSrc -> src.value.filterIsInstance<String>()
          null -> emptyList()
        }
        // One part per path; the filename is the text after the last '/', e.g. "dir/a.png" gives
        // "a.png", while the whole path is read.
        paths.forEach { appendPart(attribute.key, it.substringAfterLast('/'), attribute.contentType, "< $it") }
      }
    }
  }
  // Written even with no parts, so an empty form is just "--WebAppBoundary--".
  append("--$BOUNDARY--")
}

private fun StringBuilder.appendPart(name: String, fileName: String?, contentType: String?, content: String) {
  append("--$BOUNDARY").append(NEW_LINE)
  append("Content-Disposition: form-data; name=\"$name\"")
  fileName?.let { append("; filename=\"$it\"") }
  append(NEW_LINE)
  // The part's Content-Type line appears only when the field names one.
  contentType?.let { append("$CONTENT_TYPE: $it").append(NEW_LINE) }
  // The empty line ends the part's headers; the content follows it.
  append(NEW_LINE).append(content).append(NEW_LINE)
}
