/*
 * Error callback for a text stream: it emits ConnectionClosed.WithError with the throwable, then
 * completes streamReadingComplete so whatever awaits it is released.
 */
package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.FlowCollector

internal class HttpRequestHandlerV2RestClientResponseResponseStreamClosure1x2(
    private val streamReadingComplete: CompletableDeferred<Unit>
) : suspend (FlowCollector<CommonClientResponseBody.TextStream.Message>, Throwable) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<CommonClientResponseBody.TextStream.Message>,
        e: Throwable
    ) {
        collector.emit(CommonClientResponseBody.TextStream.Message.ConnectionClosed.WithError(e))
        // Completion follows the emit, so waiters resume only after the error message is
        // delivered; if emit throws, the deferred stays incomplete.
        streamReadingComplete.complete(Unit)
    }
}
