/*
 * Suspending callback that reads a reactor-netty ByteBufFlux as byte arrays as a coroutine Flow,
 * and hands each array to the 1x1x1 collector with the output stream and size callback.
 */
package com.intellij.httpClient.execution.impl.engineV2

import kotlinx.coroutines.reactive.asFlow
import reactor.netty.ByteBufFlux
import java.io.OutputStream

internal class HttpRequestHandlerV2RestClientResponseResponseContentDescriptorClosure1x1(
    private val body: ByteBufFlux
) : suspend (OutputStream, (Int) -> Unit) -> Unit {
    override suspend fun invoke(outputStream: OutputStream, sizeAdder: (Int) -> Unit) {
        // The call suspends until the body publisher completes or fails.
        body.asByteArray().asFlow()
            .collect(HttpRequestHandlerV2RestClientResponseResponseContentDescriptorClosure1x1x1(sizeAdder, outputStream))
    }
}
