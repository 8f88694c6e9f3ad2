/*
 * Reports whether the given value is non-null.
 */
package com.intellij.httpClient.executor.websocket

internal class WebSocketClientRequestRequestHandlerExecutePresentationHeaderClosure1x1x1 : suspend (String?) -> Boolean {
  override suspend fun invoke(value: String?): Boolean = value != null
}
