/*
 * Helpers that merge per-item generation results and render one generation request's URLs as text.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.partitionBySuccessAndErrors
import com.intellij.openapi.diagnostic.logger

/**
 * Splits results into successes and errors. No errors gives Success, which is also the case for
 * empty input. Only errors gives Error, and a mix gives PartialSuccess. For example, two successes
 * and one error give PartialSuccess with both results plus an aggregate of the one error.
 */
fun <R, E: HttpRequestPresentableError> Iterable<PartialResult<out R, out E>>.aggregateErrors(): PartialResult<List<R>, AggregateHttpRequestPresentableError> {
  val (results, errors) = partitionBySuccessAndErrors()
  if (errors.isEmpty()) {
    return PartialResult.Success(results)
  }

  val error = AggregateHttpRequestPresentableError(errors)

  if (results.isEmpty()) {
    return PartialResult.Error(error)
  }

  return PartialResult.PartialSuccess(results, error)
}

/**
 * Exactly one request is expected; otherwise it asserts and returns an empty string. Each URL
 * becomes a line like "[GET|POST] url". More than one URL adds a leading line break.
 */
fun getRequestsPresentation(requests: List<HttpRequestUrlsGenerationRequest>): String {
  logger<HttpRequestUrlsGenerationRequest>().assertTrue(requests.size == 1)
  if (requests.size != 1) return ""
  return buildString {
    val request = requests[0]

    if (request.urls.size > 1) {
      appendLine("")
    }
    request.urls.joinTo(this, separator = "\n") { url ->
      "${url.methods.joinToString(prefix = "[", postfix = "]", separator = "|") { it }} ${url.url}"
    }
  }
}
