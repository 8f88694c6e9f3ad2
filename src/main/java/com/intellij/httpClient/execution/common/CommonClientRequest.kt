package com.intellij.httpClient.execution.common

/**
 * A request of any kind the client runs (HTTP, WebSocket, ...).
 */
interface CommonClientRequest {
  /** The method of the request line, e.g. GET or WEBSOCKET. */
  val httpMethod: String?

  /** The scheme of the URL (http, https, ws, ...); null when the URL has none. */
  val scheme: String?
}
