/*
 * Wraps an upstream flow of nullable protocol states so that collecting it forwards only non-null
 * states other than PongHaveNotBeenReceivedYet. Each collect call subscribes to the upstream
 * through a fresh ReceivedPongStateFilterCollector, which drops or forwards each value in the
 * order it arrives.
 */
package com.intellij.httpClient.executor.graphql.request

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * @see [ReceivedPongStateFilterCollector]
 */
class GraphQLOverWsClientRequestCompanionWaitAndDecideIsProtocolDecisionIsSuccessfulInvokeSuspendInlinedFilterClosure1x1(
  private val upstream: Flow<GraphQLDualWsProtocolMessagesIterator.State?>,
) : Flow<GraphQLDualWsProtocolMessagesIterator.State?> {
  override suspend fun collect(collector: FlowCollector<GraphQLDualWsProtocolMessagesIterator.State?>) {
    upstream.collect(ReceivedPongStateFilterCollector(collector))
  }

  /**
   * Filters out null states and [GraphQLDualWsProtocolMessagesIterator.PongHaveNotBeenReceivedYet].
   */
  class ReceivedPongStateFilterCollector(
    private val downstream: FlowCollector<GraphQLDualWsProtocolMessagesIterator.State?>,
  ) : FlowCollector<GraphQLDualWsProtocolMessagesIterator.State?> {
    override suspend fun emit(value: GraphQLDualWsProtocolMessagesIterator.State?) {
      // A dropped value just returns, so the upstream keeps emitting and the downstream never sees
      // it; the element type stays nullable even though null never passes.
      if (value == null || value is GraphQLDualWsProtocolMessagesIterator.PongHaveNotBeenReceivedYet) {
        return
      }
      downstream.emit(value)
    }
  }
}
