package com.intellij.httpClient.executor.websocket

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

/**
 * Waits until the connection coroutine has published the handshake (or the placeholder of a failed connection).
 */
internal class WebSocketClientRequestRequestHandlerExecutePresentationHeaderClosure(
  private val openConnectionInfo: MutableStateFlow<String?>,
) : suspend (CoroutineScope) -> String {
  /**
   * Suspends until a value passes the filter; that value must not be null, or the !! throws.
   */
  override suspend fun invoke(scope: CoroutineScope): String =
    openConnectionInfo.filter(WebSocketClientRequestRequestHandlerExecutePresentationHeaderClosure1x1x1()).first()!!
}
