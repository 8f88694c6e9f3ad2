package com.intellij.httpClient.execution.common

import com.intellij.httpClient.execution.HttpClientResponseProperty

/**
 * A response of any kind the client runs.
 */
interface CommonClientResponse {
  /**
   * The body's kind decides how the console takes it in: as whole text, as a stream of messages,
   * or as a download.
   */
  val body: CommonClientResponseBody

  /** What the console shows above the body, e.g. the status line and the headers. */
  val presentationHeader: String get() = ""

  /** What the console shows below the body, e.g. the status and the time the request took. */
  val presentationFooter: String get() = ""

  /** How long the request took, in milliseconds; null until it is measured. */
  var executionTime: Long?

  /** A property the handler recorded for this response, or null when it recorded none. */
  operator fun <T> get(property: HttpClientResponseProperty<T>): T? = null
}
