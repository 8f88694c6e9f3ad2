package com.intellij.httpClient.converters.curl

/** Continues a curl command on the next line. */
internal fun lineSeparator(sb: StringBuilder) {
  // The backslash ends the shell line, and the two spaces indent the next option.
  sb.append(" \\\n  ")
}

/** A shell word in single quotes; a quote inside is closed, escaped and reopened. */
internal fun quoted(text: String): String = "'" + text.replace("'", "'\\''") + "'"

/**
 * The body of a curl command. Text and file bodies go as `-d` when the media type is text (JSON, XML, form data,
 * text/...) or unknown, otherwise as `--data-binary`; a multipart body goes as `-F` parts.
 */
sealed class CurlRequestMessageBody {
  abstract fun appendData(sb: StringBuilder, contentType: String?)

  sealed class SingleDataBody : CurlRequestMessageBody() {
    protected abstract val data: String

    override fun appendData(sb: StringBuilder, contentType: String?) {
      lineSeparator(sb)
      sb.append(if (isText(contentType)) "-d " else "--data-binary ").append(data)
    }

    private fun isText(contentType: String?): Boolean =
      contentType == null || contentType.startsWith("text/") || contentType.endsWith("json") || contentType.endsWith("xml") ||
      contentType == "application/x-www-form-urlencoded"

    class FileBody(path: String) : SingleDataBody() {
      /**
       * The double quotes keep a path with spaces as one shell word.
       */
      override val data: String = "\"@$path\""
    }

    class ExactBody(text: String) : SingleDataBody() {
      override val data: String = quoted(text)
    }
  }

  class MultipartBody(private val parts: List<CurlRequestFormBody>) : CurlRequestMessageBody() {
    /**
     * Each part goes on its own line; contentType plays no part here.
     */
    override fun appendData(sb: StringBuilder, contentType: String?) {
      for (part in parts) {
        lineSeparator(sb)
        sb.append("-F ").append(quoted(part.formValue()))
      }
    }
  }
}
