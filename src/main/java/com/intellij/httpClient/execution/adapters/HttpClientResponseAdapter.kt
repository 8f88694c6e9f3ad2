package com.intellij.httpClient.execution.adapters

/**
 * What an engine's response gives to the response model: the status line, the content type and the headers.
 */
interface HttpClientResponseAdapter {
  val statusLine: HttpClientStatusLine
  val contentType: HttpClientContentType
  val headers: List<HttpClientBasicHeader>

  /** The first value of the header [name] (case-insensitive), or null. */
  fun getHeader(name: String): String?
}

/**
 * For example `HTTP/1.1 200 OK`.
 */
data class HttpClientStatusLine(val protocolVersion: String, val statusCode: Int, val reasonPhrase: String) {
  /**
   * The parts are joined with spaces: HTTP/1.1, 404 and Not Found give "HTTP/1.1 404 Not Found".
   * Empty parts still leave their spaces.
   */
  override fun toString(): String = "$protocolVersion $statusCode $reasonPhrase"
}
