package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.execution.RestClientFormBodyPart
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.RestClientResponse
import com.intellij.httpClient.execution.RestClientResponseListener
import com.intellij.httpClient.execution.auth.HttpClientAuthData
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.execution.impl.HttpRequestHandlerHelper
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService
import com.intellij.openapi.diagnostic.Logger
import io.netty.buffer.ByteBufAllocator
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaderValues
import io.netty.handler.codec.http.HttpMethod
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.reactive.asFlow
import reactor.core.publisher.Mono
import reactor.netty.ByteBufFlux
import java.nio.charset.Charset
import java.nio.file.Files
import java.util.Base64

internal class HttpRequestHandlerV2 : RequestHandler.Suspending<RestClientRequest> {

    override fun prepareExecutionEnvironment(request: RestClientRequest, runContext: RunContext) {
        /* no-op */
    }

    internal suspend fun executeInner(
        request: RestClientRequest,
        requestExecutionScope: CoroutineScope,
        listener: RestClientResponseListener,
    ): RestClientResponse {
        val url = buildFullUrl(request)
        val encoding = HttpRequestHandlerHelper.getEncoding(request)
        val charset = Charset.forName(encoding)

        val askedForChunkedExplicitly = request.headers
            .any { it.key.equals(HttpHeaderNames.TRANSFER_ENCODING.toString(), ignoreCase = true) && it.value == HttpHeaderValues.CHUNKED.toString() }
        val contentLength = when {
            askedForChunkedExplicitly -> null
            request.haveTextToSend -> request.textToSend.countBytes(charset)
            request.haveFileToSend -> request.files.singleOrNull()?.let { Files.size(it.toPath()) }
            request.isFileUpload -> null
            else -> 0L
        }

        val bisquits = HttpClientCookieJar.fromRequest(request)

        val client = createReactorNettyClient(request, url)
            .headers { requestHeaders ->
                var userAgentWasSet = false
                var acceptEncodingWasSet = false
                var acceptWasSet = false

                for (header in request.headers) {
                    requestHeaders[header.key] = header.value
                    if (header.key.equals("User-Agent", ignoreCase = true)) {
                        userAgentWasSet = true
                    } else if (header.key.equals("Accept-Encoding", ignoreCase = true)) {
                        acceptEncodingWasSet = true
                    } else if (header.key.equals("Accept", ignoreCase = true)) {
                        acceptWasSet = true
                    }
                }

                if (contentLength != null
                    && (contentLength != 0L
                            || contentLength == 0L && request.httpMethod !in METHODS_FOR_CONTENT_LENGTH_CHECK)
                ) {
                    requestHeaders["Content-Length"] = contentLength.toString()
                }
                if (!userAgentWasSet)
                    requestHeaders["User-Agent"] = getFullHttpClientUserAgent()
                if (!acceptEncodingWasSet)
                    requestHeaders["Accept-Encoding"] = listOf(HttpHeaderValues.BR.toString(), HttpHeaderValues.DEFLATE.toString(), HttpHeaderValues.GZIP.toString(), HttpHeaderValues.X_GZIP.toString()).joinToString(", ")
                if (!acceptWasSet)
                    requestHeaders["Accept"] = "*/*"

                when (val authData = request.authData) {
                    HttpClientAuthData.EMPTY_CREDENTIALS -> {
                        //do nothing, no auth needed
                    }
                    null -> {
                        //do nothing
                    }
                    else -> when (authData.scope.schemeName) {
                        "Basic" -> {
                            val base64 = Base64.getEncoder().encodeToString("${authData.authCredentials.name}:${authData.authCredentials.password}".toByteArray())
                            requestHeaders.set("Authorization", "Basic $base64")
                        }
                        "Digest" -> {
                            requestHeaders.set("Authorization", "Digest ${authData.authCredentials.name} ${authData.authCredentials.password}")
                        }
                    }
                }

                val biscuitsHeader = biscuitsToHeader(bisquits.selectCookiesFor(url))
                if (!biscuitsHeader.isNullOrBlank()) {
                    requestHeaders.set("Cookie", biscuitsHeader)
                }
            }.configureRedirects(request.httpMethod, request.config, bisquits)

        val requester = client.request(HttpMethod.valueOf(request.httpMethod)).uri(url.toString())

        val responder = when {
            request.haveTextToSend -> requester.send(ByteBufFlux.fromString(Mono.just(request.textToSend), charset, ByteBufAllocator.DEFAULT))
            request.haveFileToSend -> {
                val file = request.files.singleOrNull() ?: error("Unsupported!")
                requester.send(ByteBufFlux.fromPath(file.toPath()))
            }
            request.isFileUpload -> {
                requester.sendForm { req, form ->
                    if (!askedForChunkedExplicitly) {
                        //drop the chunked transfer encoding unless the request asked for it
                        req.requestHeaders().remove(HttpHeaderNames.TRANSFER_ENCODING)
                    }
                    form.multipart(true)
                    for (bodyPart in request.formBodyPart) {
                        when (bodyPart) {
                            is RestClientFormBodyPart.RestClientFileBodyPart -> {
                                bodyPart.rawContentType.charset?.let { form.charset(it) }
                                form.file(bodyPart.fieldName, bodyPart.fileName, bodyPart.file, bodyPart.rawContentType.mimeType)
                            }
                            is RestClientFormBodyPart.RestClientStringBodyPart -> {
                                bodyPart.rawContentType.charset?.let { form.charset(it) }
                                form.textFile(
                                    bodyPart.fieldName,
                                    bodyPart.content.toByteArray().inputStream(),
                                    bodyPart.rawContentType.mimeType
                                )
                            }
                        }
                    }
                }
            }
            else -> requester
        }

        val responseFlow = responder.restClientResponse(request, bisquits, requestExecutionScope, request.config)

        val waitAndHandleResponse = CompletableDeferred<RestClientResponse>()

        requestExecutionScope.launch {
            responseFlow.asFlow()
                .catch {
                    val logger = Logger.getInstance(HttpRequestHandlerV2::class.java)
                    if (waitAndHandleResponse.isCompleted) {
                        logger.error("Unhandled error during HTTP request execution!", it)
                    } else {
                        logger.warn(it)
                        waitAndHandleResponse.completeExceptionally(it)
                    }
                }
                .collect { waitAndHandleResponse.complete(it) }
        }

        //waiting until the response is delivered by the flow
        val response = waitAndHandleResponse.await()

        if (request.config.isSaveCookies) {
            val cookieSetter = { listener.onSetCookies(bisquits.filterUpdatedCookies()) }
            val service = HttpRequestExecutionHelperService.getInstance()
            if (service != null) {
                service.invokeLater { cookieSetter() }
            } else {
                cookieSetter()
            }
        }

        return response
    }

    override suspend fun executeSuspend(request: RestClientRequest, runContext: RunContext): CommonClientResponse =
        executeInner(request, runContext.requestExecutionScope, runContext.listener)
}
