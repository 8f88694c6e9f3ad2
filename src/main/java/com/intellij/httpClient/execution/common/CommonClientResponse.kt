package com.intellij.httpClient.execution.common

import com.intellij.httpClient.execution.HttpClientResponseProperty

/**
 * A response of any kind the client runs.
 */
interface CommonClientResponse {
  val body: CommonClientResponseBody

  /** A property the handler recorded for this response, or null when it recorded none. */
  operator fun <T> get(property: HttpClientResponseProperty<T>): T? = null
}
