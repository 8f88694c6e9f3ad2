/*
 * Completion callback that acts only on a normal end: with a null throwable it emits
 * ConnectionClosed.End and completes streamReadingComplete.
 */
package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.FlowCollector

internal class HttpRequestHandlerV2RestClientResponseResponseStreamClosure1x3(
    private val streamReadingComplete: CompletableDeferred<Unit>
) : suspend (FlowCollector<CommonClientResponseBody.TextStream.Message>, Throwable?) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<CommonClientResponseBody.TextStream.Message>,
        e: Throwable?
    ) {
        // A non-null throwable is ignored here, leaving the deferred incomplete and sending no
        // closing message.
        if (e == null) {
            collector.emit(CommonClientResponseBody.TextStream.Message.ConnectionClosed.End)
            streamReadingComplete.complete(Unit)
        }
    }
}
