package com.intellij.httpClient.executor.graphql.request

import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages.ClientMessagesIterator
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages.PartType
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages.RawMessagePart
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The client side of a GraphQL operation over WebSocket, for both protocols: `connection_init`, then, once the server
 * acknowledges, a `ping`. A server that answers `pong` speaks graphql-transport-ws and gets `subscribe`; one that
 * answers anything else speaks subscriptions-transport-ws and gets `start`. [state] tells which was decided.
 */
class GraphQLDualWsProtocolMessagesIterator(
  private val payload: String,
  private val project: Project,
) : ClientMessagesIterator<RawMessagePart> {
  /**
   * Null (not connected yet) is kept outside these states.
   */
  sealed interface State

  /** The connection is acknowledged and the ping sent; no answer yet. */
  object PongHaveNotBeenReceivedYet : State

  /** The server answered the ping: graphql-transport-ws. */
  object GraphQLTransportWs : State

  /** The server did not answer the ping with pong: subscriptions-transport-ws. */
  object SubscriptionsTransportWs : State

  /** Null until the connection is acknowledged. */
  val state = MutableStateFlow<State?>(null)

  /**
   * connection_init is the first message sent, before any server message is read.
   */
  private val pending = ArrayDeque(listOf(part("""{"type": "connection_init", "payload": {}}""")))

  /**
   * A null message, or one that is not a JSON object with a type, changes nothing.
   */
  override fun consumeServerMessage(message: String?) {
    val type = message?.let { GraphQLWsMessage.parse(it, project)?.type } ?: return
    when (state.value) {
      // Any message before connection_ack is ignored.
      null -> if (type == "connection_ack") {
        state.value = PongHaveNotBeenReceivedYet
        // Queuing the ping makes hasNext true again.
        pending += part("""{"type": "ping"}""")
      }
      // The first typed message after the ping decides; anything but pong means the older
      // protocol.
      PongHaveNotBeenReceivedYet -> if (type == "pong") decide(GraphQLTransportWs) else decide(SubscriptionsTransportWs)
      else -> Unit
    }
  }

  /** Decides on subscriptions-transport-ws when the server never answers the ping; the `start` message to send, if still undecided. */
  fun decideWithoutPong(): String? =
    if (state.value == PongHaveNotBeenReceivedYet) decide(SubscriptionsTransportWs).let { pending.removeLast().sourceText } else null

  /**
   * The state is set before the operation message is queued; once decided, later server messages
   * are ignored.
   */
  private fun decide(protocol: State) {
    state.value = protocol
    val type = if (protocol == GraphQLTransportWs) "subscribe" else "start"
    // Each connection carries one operation, so the id is always "1".
    pending += part("""{"id": "1", "type": "$type", "payload": $payload}""")
  }

  /**
   * False while the iterator waits for the server; it turns true again when a message is queued.
   */
  override fun hasNext(): Boolean = pending.isNotEmpty()

  override fun next(): RawMessagePart = pending.removeFirst()

  private fun part(text: String) = RawMessagePart(text, PartType.Immediate)
}
