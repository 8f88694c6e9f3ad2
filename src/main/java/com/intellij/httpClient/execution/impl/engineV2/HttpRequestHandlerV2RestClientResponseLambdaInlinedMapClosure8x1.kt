/*
 * A lazy Flow of response text messages: nothing runs until collect is called, and then upstream
 * strings go through a CleanedChunkCollector that wraps the caller's collector.
 */
package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.execution.adapters.HttpClientContentType
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import java.nio.charset.Charset

class HttpRequestHandlerV2RestClientResponseLambdaInlinedMapClosure8x1(
    private val upstream: Flow<String>,
    private val encoding: Charset,
    private val contentType: HttpClientContentType
) : Flow<CommonClientResponseBody.TextStream.Message> {
    override suspend fun collect(collector: FlowCollector<CommonClientResponseBody.TextStream.Message>) {
        // Each collect call starts a new collection of upstream.
        upstream.collect(CleanedChunkCollector(collector, encoding, contentType))
    }
}
