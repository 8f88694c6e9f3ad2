package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages

/**
 * A `WEBSOCKET` request: the ws(s) URL to connect to, the handshake's headers and the messages of the request file
 * (null when it has none), with their text as written for the history.
 */
class WebSocketClientRequest(
  val url: String,
  val headers: List<Pair<String, String>>,
  val messages: HttpRequestBidiStreamingMessages?,
  val bodyText: String = "",
) : CommonClientRequest {
  /**
   * The method stays WEBSOCKET, as written in the request file.
   */
  override val httpMethod: String get() = "WEBSOCKET"

  override val scheme: String? get() = url.substringBefore("://", "").takeIf { it.isNotEmpty() }
}
