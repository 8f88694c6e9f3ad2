package com.intellij.httpClient.postman.converter.dto.httpClient

/**
 * A header line; a disabled one is written commented out. calculationPreScript computes a value the header refers to.
 */
data class HttpClientHeader(
  val key: String,
  val value: String,
  val disabled: Boolean = false,
  val calculationPreScript: HttpScript? = null,
)
