package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.ClientMessagesStream.ClientMessage
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.websocket.send
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Sends the client messages that arrive while the session lasts (the console's input, a response handler's replies);
 * messages of the request file are already sent by the handler and are skipped.
 */
internal class WebSocketClientRequestRequestHandlerReadWebSocketClosure2(
  private val clientMessages: MutableSharedFlow<ClientMessage>,
  private val session: DefaultClientWebSocketSession,
) : suspend (CoroutineScope) -> Unit {
  /**
   * Collecting a shared flow never completes on its own, so this runs until its coroutine is
   * cancelled.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    // Messages marked as sent are skipped, so no message goes out twice.
    clientMessages.collect { message ->
      if (!message.isSent) session.send(message.text)
    }
  }
}
