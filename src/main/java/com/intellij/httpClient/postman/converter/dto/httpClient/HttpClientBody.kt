package com.intellij.httpClient.postman.converter.dto.httpClient

/**
 * A request body as written after the headers, with the Content-Type header it needs, if any.
 */
data class HttpClientBody(
  val rawBody: String,
  val contentTypeHeader: HttpClientHeader? = null,
)
