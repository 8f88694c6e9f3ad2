package com.intellij.httpClient.http.request.run

/**
 * Where a response was saved: the file's name (none for a response without a body), or the error that kept it from
 * being saved.
 */
sealed class HttpRequestResponseFileResult {
  class ExactFile(val fileName: String?) : HttpRequestResponseFileResult()

  /**
   * Saving failed; error holds why, and there is no file name.
   */
  class Error(val error: Exception) : HttpRequestResponseFileResult()
}
