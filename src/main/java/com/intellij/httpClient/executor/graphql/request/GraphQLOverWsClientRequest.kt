package com.intellij.httpClient.executor.graphql.request

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A `GRAPHQL` operation sent over WebSocket: the ws(s) URL, the handshake's headers and the operation as the GraphQL
 * JSON payload (`query` and `variables`).
 */
class GraphQLOverWsClientRequest(
  val url: String,
  val headers: List<Pair<String, String>>,
  val payload: String,
  val substitutor: HttpRequestVariableSubstitutor,
) : CommonClientRequest {
  /**
   * The method stays GRAPHQL, as it was written.
   */
  override val httpMethod: String get() = "GRAPHQL"

  override val scheme: String? get() = url.substringBefore("://", "").takeIf { it.isNotEmpty() }

  companion object {
    /** How long the server may take to answer the ping before the older protocol is assumed. */
    private const val PONG_TIMEOUT_MS = 3000L

    /** The results of the operation: data or errors of each result, protocol messages dropped; `complete` closes the connection. */
    fun filterMessages(messages: Flow<CommonClientResponseBody.TextStream.Message>, project: Project, closeConnection: (() -> Unit)?)
      : Flow<CommonClientResponseBody.TextStream.Message> =
      GraphQLOverWsClientRequestCompanionFilterMessagesInlinedMapNotNullClosure(messages, project, closeConnection)

    /**
     * True once the protocol is decided, false when the connection ends or fails first, null when the server has not
     * answered in time.
     */
    suspend fun waitAndDecideIsProtocolDecisionIsSuccessful(
      states: Flow<GraphQLDualWsProtocolMessagesIterator.State?>,
      messages: Flow<CommonClientResponseBody.TextStream.Message>,
      project: Project,
    ): Boolean? = withTimeoutOrNull(PONG_TIMEOUT_MS) {
      // Whichever flow emits first wins and first() stops collecting both; neither within 3000 ms
      // gives null.
      merge(
        GraphQLOverWsClientRequestCompanionWaitAndDecideIsProtocolDecisionIsSuccessfulInvokeSuspendInlinedFilterClosure1x1(states).map { true },
        GraphQLOverWsClientRequestCompanionWaitAndDecideIsProtocolDecisionIsSuccessfulWaitForEndInvokeSuspendInlinedFilterClosure1x1(messages, project).map { false },
      ).first()
    }
  }
}
