package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.RestClientResponse
import com.intellij.httpClient.execution.adapters.HttpClientBasicHeader
import com.intellij.httpClient.execution.adapters.HttpClientContentType
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.openapi.project.Project

/**
 * The response as a response handler sees it. A response that is not an HTTP response (e.g. of WebSocket) has
 * status 0, no headers and text/plain.
 */
class HttpClientSession(
  val project: Project,
  val content: CommonClientResponseBody,
  val statusCode: Int,
  val contentType: HttpClientContentType,
  val headers: HttpResponseHeaders,
) {
  /**
   * A list keeps the headers' order and any repeated names.
   */
  class HttpResponseHeaders(val headers: List<HttpClientBasicHeader>)

  companion object {
    @JvmStatic
    fun create(project: Project, response: CommonClientResponse): HttpClientSession {
      // Defaults apply field by field: an HTTP response without a status line or content type also
      // gets 0 or text/plain.
      val http = response as? RestClientResponse
      return HttpClientSession(project, response.body, http?.statusLine?.statusCode ?: 0,
                               http?.contentType ?: HttpClientContentType.TEXT_PLAIN, HttpResponseHeaders(http?.headers ?: emptyList()))
    }
  }
}
