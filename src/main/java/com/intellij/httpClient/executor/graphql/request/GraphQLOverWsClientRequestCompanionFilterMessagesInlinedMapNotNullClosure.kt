package com.intellij.httpClient.executor.graphql.request

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * @see [FilterMessagesNotNullCollector]
 */
class GraphQLOverWsClientRequestCompanionFilterMessagesInlinedMapNotNullClosure(
  private val upstream: Flow<CommonClientResponseBody.TextStream.Message>,
  private val project: Project,
  private val closeConnection: (() -> Unit)?,
) : Flow<CommonClientResponseBody.TextStream.Message> {
  /**
   * Each collection wraps the given collector afresh, so this flow is cold and every collector
   * triggers a new upstream collection.
   */
  override suspend fun collect(collector: FlowCollector<CommonClientResponseBody.TextStream.Message>) {
    upstream.collect(FilterMessagesNotNullCollector(collector, project = project, closeConnection = closeConnection))
  }

  /**
   *  Some messages are exchanged between client and server but not in the scope of queries and mutation.
   *  For example, [GraphQLProtocolGeneralMessages.CONNECTION_ACK] messages.
   *  Form user perspective, these messages are irrelevant and thus filtered out.
   *  Besides filtering, this collector transforms messages, i.e. the content of Message.Content.Complete is replaced by its payload.
   */
  class FilterMessagesNotNullCollector(
    private val downstream: FlowCollector<CommonClientResponseBody.TextStream.Message>,
    private val project: Project,
    private val closeConnection: (() -> Unit)?,
  ) : FlowCollector<CommonClientResponseBody.TextStream.Message> {
    override suspend fun emit(value: CommonClientResponseBody.TextStream.Message) {
      // A null result means the message is dropped; only non-null results reach the downstream
      // collector.
      val messageProcessed = when (value) {
        is CommonClientResponseBody.TextStream.Message.Content.Complete -> {
          val messageContent = value.value
          val wsMessage = GraphQLWsMessage.parse(messageContent = messageContent, project = project)
          if (wsMessage == null) {
            /* pass as is */
            value
          }
          else {
            when (wsMessage.type) {
              "data", "next" -> {
                // Prefers the payload's data, falls back to its errors, and keeps the original
                // message when the payload or both fields are null.
                wsMessage.payload?.let { it.data ?: it.errors }?.let { data ->
                  CommonClientResponseBody.TextStream.Message.Content.Complete(data)
                } ?: value
              }
              "complete" -> {
                // A "complete" message ends the subscription, so the connection is closed and
                // nothing is forwarded.
                closeConnection?.invoke()
                null
              }
              "error", null -> {
                // Error messages and messages without a type are forwarded with their raw payload
                // string, or unchanged if there is none.
                wsMessage.payloadString?.let { CommonClientResponseBody.TextStream.Message.Content.Complete(it) } ?: value
              }
              "connection_error" -> {
                // The connection is closed before the error is reported, so downstream sees a
                // closed state rather than further content.
                closeConnection?.invoke()
                CommonClientResponseBody.TextStream.Message.ConnectionClosed.WithError(wsMessage.payloadString)
              }
              else -> null
            }
          }
        }
        is CommonClientResponseBody.TextStream.Message.ConnectionClosed, is CommonClientResponseBody.TextStream.Message.Content.Chunk -> {
          /* pass as is */
          value
        }
      }
      if (messageProcessed != null) {
        downstream.emit(messageProcessed)
      }
    }
  }
}
