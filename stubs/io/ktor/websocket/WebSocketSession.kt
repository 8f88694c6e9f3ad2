// Stand-in for the host IDE's HTTP client framework (WebSocket frames and sessions): only the members this code calls.
package io.ktor.websocket

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Only Text and Close frames exist here, unlike Ktor, whose Frame also has Binary, Ping and Pong.
 */
sealed class Frame(val data: ByteArray) {
  class Text(data: ByteArray) : Frame(data) {
    constructor(text: String) : this(text.toByteArray(Charsets.UTF_8))
  }

  class Close(val reason: CloseReason) : Frame(ByteArray(0))
}

class CloseReason(val code: Short, val message: String) {
  val knownReason: Codes? get() = Codes.entries.firstOrNull { it.code == code }

  enum class Codes(val code: Short) { NORMAL(1000), GOING_AWAY(1001), PROTOCOL_ERROR(1002), INTERNAL_ERROR(1011) }

  override fun toString(): String = "CloseReason(reason=${knownReason ?: code}, message=$message)"
}

interface WebSocketSession : CoroutineScope {
  /** Text frames from the other side; ends when the connection closes, or fails with the connection's error. */
  val incoming: ReceiveChannel<Frame>

  suspend fun send(frame: Frame)
}

suspend fun WebSocketSession.send(content: String) = send(Frame.Text(content))

suspend fun WebSocketSession.close(reason: CloseReason = CloseReason(CloseReason.Codes.NORMAL.code, "")) = send(Frame.Close(reason))
