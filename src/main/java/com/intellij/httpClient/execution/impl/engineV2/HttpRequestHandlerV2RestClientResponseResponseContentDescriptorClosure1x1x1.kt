/*
 * Collects a byte-array flow into an output stream and reports each chunk's size after writing it.
 */
package com.intellij.httpClient.execution.impl.engineV2

import kotlinx.coroutines.flow.FlowCollector
import java.io.OutputStream

internal class HttpRequestHandlerV2RestClientResponseResponseContentDescriptorClosure1x1x1(
    private val sizeAdder: (Int) -> Unit,
    private val outputStream: OutputStream
) : FlowCollector<ByteArray> {
    override suspend fun emit(value: ByteArray) {
        outputStream.write(value)
        // Skipped when the write throws.
        sizeAdder(value.size)
    }
}
