/*
 * Adapts a flow of raw text chunks into response messages: each incoming string is cleaned by
 * HttpRequestHandlerHelper.cleanBody using the response charset and MIME type, then sent
 * downstream as one Content.Chunk.
 */
package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.execution.adapters.HttpClientContentType
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.impl.HttpRequestHandlerHelper
import kotlinx.coroutines.flow.FlowCollector
import java.nio.charset.Charset

class CleanedChunkCollector(
    private val downstream: FlowCollector<CommonClientResponseBody.TextStream.Message>,
    private val encoding: Charset,
    private val contentType: HttpClientContentType
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Each chunk is cleaned alone, without seeing earlier or later chunks.
        val cleanedValue = HttpRequestHandlerHelper.cleanBody(value, encoding, contentType.mimeType)
        downstream.emit(CommonClientResponseBody.TextStream.Message.Content.Chunk(cleanedValue))
    }
}
