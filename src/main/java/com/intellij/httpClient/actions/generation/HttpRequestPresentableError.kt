package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.util.NlsContexts

/** A reason why an endpoint gives no request, in words for the user. */
interface HttpRequestPresentableError {
  /**
   * Shown in tooltips, so it must be localized text.
   */
  @get:NlsContexts.Tooltip
  val message: String
}

/** Schemes that are not HTTP or WebSocket, and authorities that give no valid URL. */
class HttpRequestUrlContextError(
  val wrongSchemes: List<String> = emptyList(),
  val wrongAuthorities: List<String> = emptyList(),
) : HttpRequestPresentableError {
  /**
   * Each non-empty list gives one sentence, and the two are joined by "; ". When both lists are
   * empty, the message is empty.
   */
  override val message: String
    get() = listOfNotNull(
      wrongSchemes.takeIf { it.isNotEmpty() }?.let { RestClientBundle.message("http.request.generation.error.schemes", it.joinToString()) },
      wrongAuthorities.takeIf { it.isNotEmpty() }?.let { RestClientBundle.message("http.request.generation.error.authorities", it.joinToString()) },
    ).joinToString("; ")
}

/** A URL template that does not make a valid request URL. */
class HttpRequestUrlTemplateError(val url: String) : HttpRequestPresentableError {
  override val message: String get() = RestClientBundle.message("http.request.generation.error.url", url)
}

/**
 * Holds errors from several sources in one.
 */
class AggregateHttpRequestPresentableError(val errors: List<HttpRequestPresentableError>) : HttpRequestPresentableError {
  /**
   * Identical messages are shown once, one per line; two invalid URLs with the same text give a
   * single line.
   */
  override val message: String get() = errors.map { it.message }.distinct().joinToString("\n")
}
