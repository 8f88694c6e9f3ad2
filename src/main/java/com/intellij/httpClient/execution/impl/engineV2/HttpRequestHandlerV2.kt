/*
 * Sends a RestClientRequest through Reactor Netty and turns the reply into a RestClientResponse.
 * executeInner builds the URL, headers, cookies, auth and redirect policy, and picks how the body
 * is sent. It then collects the Flux from restClientResponse in the request scope into a
 * CompletableDeferred and awaits it. restClientResponse picks buffered text, text stream,
 * placeholder or binary handling, then adds headers, the redirect path and the protocol. One
 * HttpClientCookieJar per call is shared by header setup, redirects, response parsing and cookie
 * saving, and a 401 Digest challenge triggers one repeated call.
 */
package com.intellij.httpClient.execution.impl.engineV2

import com.google.common.io.CountingOutputStream
import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.execution.HttpClientResponseProperty
import com.intellij.httpClient.execution.HttpProtocolUsage
import com.intellij.httpClient.execution.HttpRequestConfig
import com.intellij.httpClient.execution.RestClientFormBodyPart
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.RestClientResponse
import com.intellij.httpClient.execution.RestClientResponseImpl
import com.intellij.httpClient.execution.RestClientResponseListener
import com.intellij.httpClient.execution.adapters.HttpClientBasicHeader
import com.intellij.httpClient.execution.auth.HttpClientAuthData
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.auth.HttpRequestAuthScope
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.execution.impl.BrotliLoadingWorkaround
import com.intellij.httpClient.execution.impl.HttpClientBodyFileHint
import com.intellij.httpClient.execution.impl.HttpRequestHandlerHelper
import com.intellij.httpClient.execution.impl.HttpRequestHandlerUtil
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService
import com.intellij.httpClient.http.request.run.controller.loadCookiesFromJar
import com.intellij.openapi.diagnostic.Logger
import io.netty.buffer.ByteBufAllocator
import io.netty.buffer.ByteBufInputStream
import io.netty.buffer.Unpooled
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaderValues
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpVersion
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.URI
import java.net.URL
import java.nio.charset.Charset
import java.nio.file.Files
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.reactor.asMono
import reactor.core.publisher.Flux
import reactor.core.publisher.Mono
import reactor.netty.ByteBufFlux
import reactor.netty.http.client.HttpClient
import reactor.netty.http.client.HttpClientResponse

/**
 * prepareExecutionEnvironment loads jar cookies into the request; executeSuspend hands the
 * RunContext's scope and listener to executeInner.
 */
internal class HttpRequestHandlerV2 : RequestHandler.Suspending<RestClientRequest> {

    override fun prepareExecutionEnvironment(request: RestClientRequest, runContext: RunContext) {
        loadCookiesFromJar(runContext.project, request)
    }

    /**
     * Returns the first response element. digestChallenge is null on the outer call and set only
     * on the single repeat that answers a Digest challenge, so one call sends at most two
     * requests.
     */
    internal suspend fun executeInner(
        request: RestClientRequest,
        requestExecutionScope: CoroutineScope,
        listener: RestClientResponseListener,
        digestChallenge: String? = null,
    ): RestClientResponse {
        // buildFullUrl may replace request.authData with Basic credentials from the URL's user
        // info, so it has to run before the header block reads authData.
        val url = request.buildFullUrl()
        val encoding = HttpRequestHandlerHelper.getEncoding(request)
        val charset = Charset.forName(encoding)

        // Only an exact, case-sensitive "chunked" value counts; "Transfer-Encoding: gzip, chunked"
        // or "Chunked" does not.
        val askedForChunkedExplicitly = request.headers
            .any { it.key.equals(HttpHeaderNames.TRANSFER_ENCODING.toString(), ignoreCase = true) && it.value == HttpHeaderValues.CHUNKED.toString() }
        // null means no Content-Length is set. Text gives its byte count in the request charset,
        // so "héllo" in UTF-8 is 6. A file body gives the file size only when there is exactly one
        // file, and several files give null. A multipart upload gives null, and no body gives 0.
        val contentLength = when {
            askedForChunkedExplicitly -> null
            request.haveTextToSend -> request.textToSend.countBytes(charset)
            request.haveFileToSend -> request.files.singleOrNull()?.let { Files.size(it.toPath()) }
            request.isFileUpload -> null
            else -> 0L
        }

        // Shared by the Cookie header, redirect handling, response parsing and the cookie-saving
        // step below.
        val bisquits = HttpClientCookieJar.fromRequest(request)

        val client = createReactorNettyClient(request, url)
            .headers { requestHeaders ->
                var userAgentWasSet = false
                var acceptEncodingWasSet = false
                var acceptWasSet = false

                for (header in request.headers) {
                    // Assignment replaces, so a repeated header key keeps only its last value.
                    requestHeaders[header.key] = header.value
                    if (header.key.equals("User-Agent", ignoreCase = true)) {
                        userAgentWasSet = true
                    } else if (header.key.equals("Accept-Encoding", ignoreCase = true)) {
                        acceptEncodingWasSet = true
                    } else if (header.key.equals("Accept", ignoreCase = true)) {
                        acceptWasSet = true
                    }
                }

                // Any nonzero length is sent. A zero length is sent only when the method is
                // outside METHODS_FOR_CONTENT_LENGTH_CHECK.
                if (contentLength != null
                    && (contentLength != 0L
                            || contentLength == 0L && request.httpMethod !in METHODS_FOR_CONTENT_LENGTH_CHECK)
                ) {
                    requestHeaders["Content-Length"] = contentLength.toString()
                }
                if (!userAgentWasSet)
                    requestHeaders["User-Agent"] = getFullHttpClientUserAgent()
                if (!acceptEncodingWasSet)
                    // Brotli is advertised, and br bodies are decoded by decodeBrotli for buffered
                    // text responses.
                    requestHeaders["Accept-Encoding"] = listOf(HttpHeaderValues.BR.toString(), HttpHeaderValues.DEFLATE.toString(), HttpHeaderValues.GZIP.toString(), HttpHeaderValues.X_GZIP.toString()).joinToString(", ")
                if (!acceptWasSet)
                    requestHeaders["Accept"] = "*/*"

                // Null and EMPTY_CREDENTIALS add nothing, and schemes other than Basic and Digest
                // also add nothing.
                when (val authData = request.authData) {
                    HttpClientAuthData.EMPTY_CREDENTIALS -> {
                        //do nothing, no auth needed
                    }
                    null -> {
                        //do nothing
                    }
                    else -> when (authData.scope.schemeName) {
                        "Basic" -> {
                            // The pair is encoded as UTF-8, so name "user" and password "pass"
                            // give "Basic dXNlcjpwYXNz".
                            val base64 = Base64.getEncoder().encodeToString("${authData.authCredentials.name}:${authData.authCredentials.password}".toByteArray())
                            requestHeaders.set("Authorization", "Basic $base64")
                        }
                        "Digest" -> {
                            // the first request goes without it; the server's challenge is answered below
                            digestChallenge?.let { challenge ->
                                val uri = url.file.let { if (it.startsWith("/")) it else "/$it" }
                                requestHeaders.set("Authorization", digestAuthorization(challenge, authData.authCredentials, request.httpMethod, uri))
                            }
                        }
                    }
                }

                // Only cookies the jar selects for the final URL are sent. A non-blank result
                // replaces any Cookie header copied from the request.
                val biscuitsHeader = biscuitsToHeader(bisquits.selectCookiesFor(url))
                if (!biscuitsHeader.isNullOrBlank()) {
                    requestHeaders.set("Cookie", biscuitsHeader)
                }
            }.configureRedirects(request.httpMethod, request.config, bisquits)

        // valueOf also accepts method names outside Netty's predefined set.
        val requester = client.request(HttpMethod.valueOf(request.httpMethod)).uri(url.toString())

        // The branch order matches the contentLength when, so the header and the body agree on
        // which body is sent.
        val responder = when {
            request.haveTextToSend -> requester.send(ByteBufFlux.fromString(Mono.just(request.textToSend), charset, ByteBufAllocator.DEFAULT))
            request.haveFileToSend -> {
                // A file body needs exactly one file; with several files contentLength was null,
                // and here the call fails.
                val file = request.files.singleOrNull() ?: error("Unsupported!")
                requester.send(ByteBufFlux.fromPath(file.toPath()))
            }
            request.isFileUpload -> {
                requester.sendForm { req, form ->
                    if (!askedForChunkedExplicitly) {
                        //drop the chunked transfer encoding unless the request asked for it
                        req.requestHeaders().remove(HttpHeaderNames.TRANSFER_ENCODING)
                    }
                    // form.charset is called before a part is added, and only when that part's
                    // content type names a charset.
                    form.multipart(true)
                    for (bodyPart in request.formBodyPart) {
                        when (bodyPart) {
                            is RestClientFormBodyPart.RestClientFileBodyPart -> {
                                bodyPart.rawContentType.charset?.let { form.charset(it) }
                                form.file(bodyPart.fieldName, bodyPart.fileName, bodyPart.file, bodyPart.rawContentType.mimeType)
                            }
                            is RestClientFormBodyPart.RestClientStringBodyPart -> {
                                bodyPart.rawContentType.charset?.let { form.charset(it) }
                                // The string part is encoded with toByteArray (UTF-8) and sent as
                                // a text file part with its mime type.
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

        // The Flux is cold, so nothing is sent until the collection launched below subscribes.
        val responseFlow = responder.restClientResponse(request, bisquits, requestExecutionScope, request.config)

        // Completed by the first element or the first failure, whichever comes first.
        val waitAndHandleResponse = CompletableDeferred<RestClientResponse>()

        // Collection runs in requestExecutionScope and continues after the first element, because
        // stream and binary bodies keep the Flux open until their content is read.
        requestExecutionScope.launch {
            responseFlow.asFlow()
                .catch {
                    val logger = Logger.getInstance(HttpRequestHandlerV2::class.java)
                    // Once the response has been delivered, a later failure cannot reach the
                    // caller, so it is logged as an error instead.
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

        // Cookies changed during the exchange go to the listener on the helper service's
        // invokeLater when the service exists, otherwise directly in this coroutine.
        if (request.config.isSaveCookies) {
            val cookieSetter = { listener.onSetCookies(bisquits.filterUpdatedCookies()) }
            val service = HttpRequestExecutionHelperService.getInstance()
            if (service != null) {
                service.invokeLater { cookieSetter() }
            } else {
                cookieSetter()
            }
        }

        // The full value including the "Digest " prefix is kept; digestAuthorization drops the
        // scheme with substringAfter(' ').
        val challenge = response.headers.firstOrNull { it.name.equals("WWW-Authenticate", true) && it.value.startsWith("Digest ", true) }
        // Repeats only on a 401 whose request uses the Digest scheme, and only from the outer
        // call, because the nested call has digestChallenge set.
        if (digestChallenge == null && challenge != null && response.statusLine.statusCode == 401 && request.authData?.scope?.schemeName == "Digest") {
            return executeInner(request, requestExecutionScope, listener, challenge.value)
        }
        return response
    }

    override suspend fun executeSuspend(request: RestClientRequest, runContext: RunContext): CommonClientResponse =
        executeInner(request, runContext.requestExecutionScope, runContext.listener)
}

private const val HTTP_CLIENT_AGENT = "IntelliJ HTTP Client"

/**
 * Builds the response Flux. Its first element is the response, and for stream and binary bodies an
 * empty tail holds the Flux open until reading ends.
 */
internal fun HttpClient.ResponseReceiver<*>.restClientResponse(
  request: RestClientRequest,
  cookies: HttpClientCookieJar,
  requestExecutionScope: CoroutineScope,
  config: HttpRequestConfig,
): Flux<RestClientResponse> {
  // The RawResponseInfoHolder read here is the one placed into the context by contextWrite below,
  // and its protocol and headers take precedence over the Netty response's.
  return response { resp, body ->
    val rawResponseInfoHolder = resp.currentContextView().get<RawResponseInfoHolder>(RawResponseInfoHolder.Key)

    val version = rawResponseInfoHolder.protocol ?: resp.version()

    val httpClientResponse = NettyHttpResponseAdapter(resp, normalizedProtocolPresentation(version))

    val contentType = httpClientResponse.contentType

    // A missing or non-numeric Content-Length gives null, which matters for the possibly-infinite
    // branch.
    val contentLength = resp.responseHeaders()[HttpHeaderNames.CONTENT_LENGTH]?.toLongOrNull()

    val fileHint = HttpClientBodyFileHint(httpClientResponse.getHeader("Content-Disposition"), contentType.mimeType)

    // This response's cookies are added to the jar before the body is handled.
    cookies.addCookies(resp.biscuits())

    // Branches are tried in order: buffered text (text type that is not a stream), text stream,
    // possibly infinite body without a length, otherwise binary.
    when {
      HttpRequestHandlerUtil.isTextContentType(contentType) && !HttpRequestHandlerUtil.isTextStream(contentType.mimeType) -> {
        val encoding = contentType.charset ?: HttpRequestHandlerUtil.guessCharset(contentType.mimeType)
        // The whole body is aggregated into one string. An empty string gives an Empty body, and
        // no body at all gives the defaultIfEmpty response.
        decodeBrotli(resp, body)
          .aggregate()
          .asString(encoding)
          .map { text ->
            if (text.isEmpty()) {
              RestClientResponseImpl.createFromBody(httpClientResponse, CommonClientResponseBody.Empty(fileHint))
            }
            else {
              RestClientResponseImpl.createFromBody(httpClientResponse,
                CommonClientResponseBody.Text(HttpRequestHandlerHelper.cleanBody(text, encoding, contentType.mimeType), fileHint))
            }
          }
          .defaultIfEmpty(RestClientResponseImpl.createEmptyResponse(httpClientResponse))
          .flux()
      }
      HttpRequestHandlerUtil.isTextStream(contentType.mimeType) -> {
        val encoding = contentType.charset ?: HttpRequestHandlerUtil.guessCharset(contentType.mimeType)
        // Passed to the catch and onCompletion handlers; the Flux below does not finish until it
        // completes.
        val streamReadingComplete = CompletableDeferred<Unit>()
        // the shared stream keeps up to 100 items for late subscribers
        val streams = HttpRequestHandlerV2RestClientResponseLambdaInlinedMapClosure8x1(body.asString(encoding).asFlow(), encoding, contentType)
          .catch(HttpRequestHandlerV2RestClientResponseResponseStreamClosure1x2(streamReadingComplete))
          .onCompletion(HttpRequestHandlerV2RestClientResponseResponseStreamClosure1x3(streamReadingComplete))
          .shareIn(HttpClientCoroutinesService.getInstance().scope(CoroutineName("Text stream socket reading")), SharingStarted.Lazily, 100)
        // With SharingStarted.Lazily, socket reading starts only when the first collector
        // subscribes to the shared stream.
        val response = RestClientResponseImpl.createFromBody(httpClientResponse, CommonClientResponseBody.TextStream(streams, fileHint))

        // The response is emitted first so the caller can show it while the stream is still read;
        // the appended Mono emits nothing.
        Flux.just(response).concatWith(streamReadingComplete.asMono(Dispatchers.Default).then(Mono.empty()))
      }
      // A body with no Content-Length that may never end is not read, and a placeholder response
      // is returned instead.
      contentLength == null && HttpRequestHandlerUtil.isPossiblyInfinite(httpClientResponse, contentType.mimeType) -> {
        Flux.just(RestClientResponseImpl.createEmptyResponse("Unsupported response"))
      }
      else -> {
        val content = with(HttpRequestHandlerUtil) {
          // Reading is launched in requestExecutionScope, and the Flux below stays open until
          // content.content completes.
          requestExecutionScope.readBinaryBody(reader = HttpRequestHandlerV2RestClientResponseResponseContentDescriptorClosure1x1(body))
        }
        val body = CommonClientResponseBody.Binary(content, contentLength, fileHint)

        Flux.just(RestClientResponseImpl.createFromBody(httpClientResponse, body))
          .concatWith(content.content.asMono(Dispatchers.Default).then(Mono.empty()))
      }
    }.map { res ->
      res
        .withHeaders((rawResponseInfoHolder.headers ?: resp.responseHeaders().entries()).map { HttpClientBasicHeader.create(it.key, it.value) })
        .withAdditionalProperty(HttpClientResponseProperty.RedirectionPath, getRedirects(resp))
        .withAdditionalProperty(HttpClientResponseProperty.ProtocolUsed,
          HttpProtocolUsage(request.protocol, version.asHttpProtocol()))
        .also {
          // a zero Content-Length is not reported as sent for the methods that are checked for it
          request.setActualSentHeaders(resp.requestHeaders().mapNotNull {
            // Values are trimmed, so a sent "Content-Length:  0 " is dropped for these methods
            // while "Content-Length: 12" is kept.
            if (request.httpMethod in METHODS_FOR_CONTENT_LENGTH_CHECK
                && HttpHeaderNames.CONTENT_LENGTH.toString().equals(it.key, ignoreCase = true)
                && it.value.trim() == "0") {
              null
            }
            else {
              RestClientRequest.KeyValuePair(it.key, it.value)
            }
          })
        }
    }
  }.contextWrite {
    // Each subscription gets a fresh RedirectionChecker and RawResponseInfoHolder, read back by
    // the redirect predicate and the response callback.
    it.put(RedirectionChecker.Key, RedirectionChecker.Key.fromRequestAndConfig(request, config)).put(RawResponseInfoHolder.Key, RawResponseInfoHolder())
  }
}

// for each URL the response was redirected from, the URL it was redirected to
private fun getRedirects(response: HttpClientResponse): List<URI> {
  // If redirectedFrom is [A, B] and the final URL is C, the result is [B, C].
  val redirects = response.redirectedFrom()
  if (redirects.isEmpty()) {
    return emptyList()
  }
  // Without a resource URL, no redirect path is reported at all.
  val finalUrl = response.resourceUrl() ?: return emptyList()
  return redirects.indices.map {
    if (it < redirects.lastIndex) URI(redirects[it + 1]) else URI(finalUrl)
  }
}

private fun decodeBrotli(resp: HttpClientResponse, body: ByteBufFlux): ByteBufFlux {
  // Only the exact value "br" is decoded; "gzip, br" or "BR" pass through unchanged.
  if (resp.responseHeaders().get(HttpHeaderNames.CONTENT_ENCODING) != "br")
    return body

  // the whole body is aggregated and decoded at once
  return ByteBufFlux.fromInbound(body.aggregate().map { buf ->
    BrotliLoadingWorkaround.createBrotliInputStream(ByteBufInputStream(buf)).use { Unpooled.wrappedBuffer(it.readBytes()) }
  })
}

// The Authorization value answering a Digest challenge (RFC 7616): MD5 or SHA-256, their -sess forms, qop auth or none.
private fun digestAuthorization(challenge: String, credentials: HttpRequestAuthCredentials, method: String, uri: String): String {
  // Values may be quoted or bare, and keys are lowercased, so `realm="r", qop="auth,auth-int",
  // nonce=abc` yields realm r, qop "auth,auth-int" and nonce abc.
  val params = Regex("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").findAll(challenge.substringAfter(' '))
    .associate { it.groupValues[1].lowercase() to it.groupValues[2].ifEmpty { it.groupValues[3] } }
  val algorithm = params["algorithm"] ?: "MD5"
  // "SHA-256-sess" selects SHA-256 and a missing algorithm selects MD5; a name MessageDigest does
  // not know throws.
  val digest = MessageDigest.getInstance(algorithm.uppercase().removeSuffix("-SESS"))
  // Lowercase hex with two digits per byte, as the response value requires.
  fun hash(text: String) = digest.digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
  val realm = params["realm"].orEmpty()
  val nonce = params["nonce"].orEmpty()
  // A fresh 32-hex-digit client nonce for each answer.
  val cnonce = UUID.randomUUID().toString().replace("-", "")
  val ha1 = hash("${credentials.name}:$realm:${credentials.password}")
    .let { if (algorithm.endsWith("-sess", true)) hash("$it:$nonce:$cnonce") else it }
  val ha2 = hash("$method:$uri")
  // Only "auth" is chosen; a challenge offering just "auth-int" gets the no-qop response form.
  val qop = params["qop"]?.split(',')?.map { it.trim() }?.firstOrNull { it == "auth" }
  // nc is always 00000001 because each challenge is answered once.
  val response = if (qop == null) hash("$ha1:$nonce:$ha2") else hash("$ha1:$nonce:00000001:$cnonce:$qop:$ha2")
  return buildString {
    // The algorithm is echoed as the server wrote it.
    append("Digest username=\"${credentials.name}\", realm=\"$realm\", nonce=\"$nonce\", uri=\"$uri\", algorithm=$algorithm, response=\"$response\"")
    if (qop != null) append(", qop=$qop, nc=00000001, cnonce=\"$cnonce\"")
    params["opaque"]?.let { append(", opaque=\"$it\"") }
  }
}

internal fun RestClientRequest.buildFullUrl(): URL {
  val requestUrl = URL(HttpRequestHandlerHelper.getFullUri(getURL(), this))
  val userInfo = requestUrl.userInfo ?: return requestUrl
  val usernameAndPassword = userInfo.split(":", limit = 2)
  authData = HttpClientAuthData(HttpRequestAuthScope("Basic"),
    HttpRequestAuthCredentials.UsernamePassword(usernameAndPassword[0], usernameAndPassword.getOrNull(1) ?: ""))

  // without "userInfo"
  val urlWithoutUserData = buildString {
    requestUrl.protocol?.let { append(it).append("://") }
    requestUrl.host?.let { append(it) }
    // URL.port is -1 when absent, so no port is written in that case.
    requestUrl.port.takeIf { it > 0 }?.let { append(":").append(it) }
    requestUrl.file?.let {
      if (!it.startsWith("/")) append("/")
      append(it)
    }
  }

  return URL(urlWithoutUserData)
}

/**
 * Returns the client unchanged when redirects are off or the method is not in
 * laxRedirectionMethods. Otherwise each redirect is followed only while the status is a
 * redirection status and the context's RedirectionChecker allows it, and every followed hop passes
 * cookies through the jar.
 */
internal fun HttpClient.configureRedirects(method: String, config: HttpRequestConfig, cookieJar: HttpClientCookieJar): HttpClient {
  if (!config.isFollowRedirects || method !in RedirectionChecker.Key.laxRedirectionMethods)
    return this

  return followRedirect({ req, res ->
                          val redir = req.currentContextView().get<RedirectionChecker>(RedirectionChecker.Key)
                          if (res.status().code() !in RedirectionChecker.Key.redirectionStatuses || !redir.redirectAvailable()) {
                            return@followRedirect false
                          }
                          // Cookies set by the redirecting response are stored before the next
                          // hop, so the hop's Cookie header can include them.
                          cookieJar.addCookies(res.biscuits())
                          true
                        }, { req ->
                          cookieJar.selectCookiesFor(URL(req.resourceUrl()))
                            .let(::biscuitsToHeader)
                            ?.let { req.addHeader(HttpHeaderNames.COOKIE, it) }
                        })
}

/**
 * Gives "IntelliJ HTTP Client/<version>" when the service reports a non-blank product version,
 * otherwise the bare agent name.
 */
internal fun getFullHttpClientUserAgent(): String {
  val httpClientExecutionHelperService = HttpRequestExecutionHelperService.getInstance()
  return if (httpClientExecutionHelperService == null) {
    HTTP_CLIENT_AGENT
  }
  else {
    val productVersion = httpClientExecutionHelperService.productVersion()
    if (productVersion.isBlank()) HTTP_CLIENT_AGENT else "$HTTP_CLIENT_AGENT/$productVersion"
  }
}

private fun HttpVersion.asHttpProtocol(): RequestBuilder.HttpProtocol {
  return when {
    this == HttpVersion.HTTP_1_1 -> RequestBuilder.HttpProtocol.HTTP_11
    // Any HTTP/2.x maps to HTTP_2; every other version, unknown ones included, maps to HTTP_11.
    this.protocolName() == "HTTP" && this.majorVersion() == 2 -> RequestBuilder.HttpProtocol.HTTP_2
    else -> RequestBuilder.HttpProtocol.HTTP_11
  }
}

internal fun String.countBytes(charset: Charset): Long {
  val countingStream = CountingOutputStream(OutputStream.nullOutputStream())
  // Closing the writer flushes the encoder, which the count needs before it is read; for example,
  // "héllo" in UTF-8 counts 6.
  OutputStreamWriter(countingStream, charset).use { it.write(this) }
  return countingStream.count
}
