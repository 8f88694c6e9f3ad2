/*
 * Holds one HTTP response. The status line, content type, headers and body come either from an
 * engine adapter or from an error message. Headers and extra properties can be changed later on
 * the same instance. The console header and footer texts are rebuilt on each read, and both are
 * empty when the status code is 0.
 */
package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.adapters.HttpClientBasicHeader
import com.intellij.httpClient.execution.adapters.HttpClientContentType
import com.intellij.httpClient.execution.adapters.HttpClientResponseAdapter
import com.intellij.httpClient.execution.adapters.HttpClientStatusLine
import com.intellij.httpClient.execution.common.CommonClientResponseBody

class RestClientResponseImpl private constructor(
  override val statusLine: HttpClientStatusLine,
  override val contentType: HttpClientContentType,
  headers: List<HttpClientBasicHeader>,
  override val body: CommonClientResponseBody,
) : RestClientResponse {
  /**
   * Replaced only through withHeaders, which changes this instance instead of making a copy.
   */
  override var headers: List<HttpClientBasicHeader> = headers
    private set
  /**
   * Keyed by property object. get casts a value back to the type that withAdditionalProperty
   * accepted, and returns null both for a missing key and for a stored null.
   */
  private val properties = mutableMapOf<HttpClientResponseProperty<*>, Any?>()

  override var executionTime: Long? = null

  /**
   * Example: status line HTTP/1.1 200 OK with one header Content-Type: text/plain gives those two
   * lines joined by a newline.
   */
  override val presentationHeader: String
    get() = if (statusLine.statusCode == 0) "" else (listOf(statusLine.toString()) + headers.map { "${it.name}: ${it.value}" }).joinToString("\n")

  /**
   * An executionTime that was never measured is shown as 0.
   */
  override val presentationFooter: String
    get() = if (statusLine.statusCode == 0) ""
    else RestClientBundle.message("rest.client.response.footer", statusLine.statusCode, statusLine.reasonPhrase, executionTime ?: 0)

  override fun withHeaders(headers: List<HttpClientBasicHeader>): RestClientResponse = apply { this.headers = headers }

  override fun <T> withAdditionalProperty(property: HttpClientResponseProperty<T>, value: T): RestClientResponse =
    apply { properties[property] = value }

  @Suppress("UNCHECKED_CAST")
  override fun <T> get(property: HttpClientResponseProperty<T>): T? = properties[property] as T?

  companion object {
    @JvmStatic
    fun createFromBody(response: HttpClientResponseAdapter, body: CommonClientResponseBody): RestClientResponse =
      RestClientResponseImpl(response.statusLine, response.contentType, response.headers, body)

    @JvmStatic
    fun createEmptyResponse(response: HttpClientResponseAdapter): RestClientResponse =
      createFromBody(response, CommonClientResponseBody.Empty())

    /** A response without a status, e.g. when the body could not be read; [message] tells why. */
    @JvmStatic
    fun createEmptyResponse(message: String): RestClientResponse =
      RestClientResponseImpl(HttpClientStatusLine("", 0, message), HttpClientContentType.TEXT_PLAIN, emptyList(),
                             CommonClientResponseBody.Empty())
  }
}
