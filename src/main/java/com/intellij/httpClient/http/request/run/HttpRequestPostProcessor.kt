package com.intellij.httpClient.http.request.run

/**
 * What is done with a request after its response is saved, e.g. writing the response file's name into the request
 * file.
 */
fun interface HttpRequestPostProcessor {
  /**
   * Implementations must accept a null responseFile.
   */
  fun onResponseExecuted(responseFile: HttpRequestResponseFileResult?)

  companion object {
    // Does nothing; for callers that need a processor but have no work after the response.
    @JvmField
    val EMPTY_PROCESSOR: HttpRequestPostProcessor = HttpRequestPostProcessor { }
  }
}

/** Runs [processors] in their order. */
class HttpRequestCompositePostProcessor(private val processors: Array<HttpRequestPostProcessor>) : HttpRequestPostProcessor {
  override fun onResponseExecuted(responseFile: HttpRequestResponseFileResult?) {
    // A processor that throws stops the ones after it.
    processors.forEach { it.onResponseExecuted(responseFile) }
  }
}
