/*
 * Exposes a reactor-netty response through the engine-neutral adapter interface.
 */
package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.execution.adapters.HttpClientBasicHeader
import com.intellij.httpClient.execution.adapters.HttpClientContentType
import com.intellij.httpClient.execution.adapters.HttpClientResponseAdapter
import com.intellij.httpClient.execution.adapters.HttpClientStatusLine
import reactor.netty.http.client.HttpClientResponse

/**
 * A reactor-netty response as the response model reads it; [protocol] is the protocol as shown, e.g. "HTTP/2".
 */
internal class NettyHttpResponseAdapter(private val response: HttpClientResponse, protocol: String) : HttpClientResponseAdapter {
  /**
   * Read once at construction, whereas headers are read again from the response on each access.
   */
  override val statusLine: HttpClientStatusLine =
    HttpClientStatusLine(protocol, response.status().code(), response.status().reasonPhrase())

  override val contentType: HttpClientContentType = extractContentType(response)

  /**
   * Each name-value entry becomes one header, so repeated names stay separate entries.
   */
  override val headers: List<HttpClientBasicHeader>
    get() = response.responseHeaders().map { HttpClientBasicHeader.create(it.key, it.value) }

  /**
   * Netty's header lookup ignores case and returns the first value, or null when the header is
   * absent.
   */
  override fun getHeader(name: String): String? = response.responseHeaders()[name]
}
