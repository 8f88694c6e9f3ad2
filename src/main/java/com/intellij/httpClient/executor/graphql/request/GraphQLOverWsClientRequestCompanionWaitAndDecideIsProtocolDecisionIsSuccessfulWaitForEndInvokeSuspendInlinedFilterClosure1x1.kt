/*
 * Wraps an upstream flow of text-stream messages and forwards only connection-closed messages and
 * content whose parsed GraphQL WS message has the type "connection_error". Each collect subscribes
 * to the upstream with a new ConnectionErrorFilterCollector, which uses the project when parsing.
 */
package com.intellij.httpClient.executor.graphql.request

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes only closed connections and "connection_error" messages.
 */
class GraphQLOverWsClientRequestCompanionWaitAndDecideIsProtocolDecisionIsSuccessfulWaitForEndInvokeSuspendInlinedFilterClosure1x1(
  private val upstream: Flow<CommonClientResponseBody.TextStream.Message>,
  private val project: Project,
) : Flow<CommonClientResponseBody.TextStream.Message> {
  override suspend fun collect(collector: FlowCollector<CommonClientResponseBody.TextStream.Message>) {
    upstream.collect(ConnectionErrorFilterCollector(collector, project))
  }

  class ConnectionErrorFilterCollector(
    private val downstream: FlowCollector<CommonClientResponseBody.TextStream.Message>,
    private val project: Project,
  ) : FlowCollector<CommonClientResponseBody.TextStream.Message> {
    override suspend fun emit(value: CommonClientResponseBody.TextStream.Message) {
      // The when covers ConnectionClosed and Content, so every message maps either to itself or to
      // null.
      val nullableValue: CommonClientResponseBody.TextStream.Message? = when (value) {
        is CommonClientResponseBody.TextStream.Message.ConnectionClosed -> {
          value
        }
        is CommonClientResponseBody.TextStream.Message.Content -> {
          // Chunks are parsed as well as complete content; when parse returns null, the safe call
          // gives a null type and the message is dropped.
          val errorMessage = GraphQLWsMessage.parse(messageContent = value.value, project = project)
          if (errorMessage?.type == "connection_error") value else null
        }
      }

      if (nullableValue != null) {
        downstream.emit(nullableValue)
      }
    }
  }
}
