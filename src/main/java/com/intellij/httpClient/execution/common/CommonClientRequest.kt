package com.intellij.httpClient.execution.common

/**
 * A request of any kind the client runs (HTTP, WebSocket, ...).
 */
interface CommonClientRequest {
  /** The method of the request line, e.g. GET or WEBSOCKET. */
  val httpMethod: String?

  /** The scheme of the URL (http, https, ws, ...); null when the URL has none. */
  val scheme: String?

  /** Whether the response goes to the history log (false for `# @no-log`). */
  val isLogResponse: Boolean get() = true

  /** The file the response is written to (`>> path`, or `>>! path` to overwrite); null when none is given. */
  val outputFilePath: OutputFilePath? get() = null

  /**
   * isForce is true for '>>!': an existing file at path is overwritten.
   */
  class OutputFilePath(val path: String, val isForce: Boolean)
}
