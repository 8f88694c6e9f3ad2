package com.intellij.httpClient.execution

import java.net.URI

/**
 * Facts a request handler records on a response, read with `response[property]`.
 */
sealed class HttpClientResponseProperty<T> {
  /** For each redirect followed, the URL it led to, in order. */
  object RedirectionPath : HttpClientResponseProperty<List<URI>>()

  object ProtocolUsed : HttpClientResponseProperty<HttpProtocolUsage>()
}
