/*
 * Holds a request as the writer needs it; every field is fixed at construction.
 */
package com.intellij.httpClient.postman.converter.dto.httpClient

import com.intellij.httpClient.postman.HttpUrl

/**
 * One request as it is written to the .http file.
 */
class HttpClientRequest(
  method: String,
  httpUrl: HttpUrl,
  val headers: List<HttpClientHeader>,
  val name: String? = null,
  val group: String? = null,
  val preRequestScripts: List<HttpScript> = emptyList(),
  val body: HttpClientBody? = null,
  val responseScripts: List<HttpScript> = emptyList(),
  val description: String? = null,
  val responses: List<HttpResponse>? = null,
) {
  /**
   * The constructor's method and httpUrl are stored under the names httpMethod and url, with no
   * check of the method text.
   */
  val httpMethod: String = method
  val url: HttpUrl = httpUrl
}
