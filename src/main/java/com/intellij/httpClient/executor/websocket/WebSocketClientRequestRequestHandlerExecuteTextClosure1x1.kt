/*
 * A suspending block that reads the body text carried by a refused handshake's
 * ClientRequestException.
 */
package com.intellij.httpClient.executor.websocket

import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.CoroutineScope

/**
 * The text of a refused handshake's answer.
 */
internal class WebSocketClientRequestRequestHandlerExecuteTextClosure1x1(private val e: ClientRequestException) : suspend (CoroutineScope) -> String {
  override suspend fun invoke(scope: CoroutineScope): String = e.response.bodyAsText()
}
