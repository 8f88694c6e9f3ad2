package com.intellij.httpClient.executor.websocket

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.websocket.close
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Closes the session once the response is closed (the run is stopped) or the job accessing the URL is cancelled; ends
 * with the session.
 */
internal class WebSocketClientRequestRequestHandlerReadWebSocketClosure3(
  private val closeClient: AtomicBoolean,
  private val session: DefaultClientWebSocketSession,
) : suspend (CoroutineScope) -> Unit {
  /**
   * Polls every 50 ms, since the stop signal is a plain flag.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    try {
      while (!closeClient.get() && session.isActive) delay(50)
    }
    finally {
      // Runs on cancellation too; NonCancellable lets the close frame go out instead of being
      // cancelled at once. The isActive check skips a session that already ended.
      if (session.isActive) withContext(NonCancellable) { session.close() }
    }
  }
}
