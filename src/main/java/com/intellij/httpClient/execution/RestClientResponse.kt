package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.adapters.HttpClientBasicHeader
import com.intellij.httpClient.execution.adapters.HttpClientContentType
import com.intellij.httpClient.execution.adapters.HttpClientStatusLine
import com.intellij.httpClient.execution.common.CommonClientResponse

/**
 * An HTTP response. A status code of 0 means no status was received; the reason phrase then says why.
 */
interface RestClientResponse : CommonClientResponse {
  /**
   * With status code 0, the reason phrase carries the message that explains why no status was
   * received.
   */
  val statusLine: HttpClientStatusLine
  val contentType: HttpClientContentType
  /**
   * One entry per received header, so the same name can appear more than once.
   */
  val headers: List<HttpClientBasicHeader>

  /** Replaces the headers; returns this response. */
  fun withHeaders(headers: List<HttpClientBasicHeader>): RestClientResponse

  /** Records [value] for [property]; returns this response. */
  fun <T> withAdditionalProperty(property: HttpClientResponseProperty<T>, value: T): RestClientResponse
}
