/*
 * Turns WEBSOCKET requests from the request file into WebSocketClientRequest objects and writes
 * them back as history text. Conversion uses the ordinary HTTP request builder to resolve the URL,
 * headers and body. It then rewrites the URL's scheme to ws(s) and builds the streaming messages
 * from the PSI body. The companion's externalForm and webSocketUrl are also used by the GraphQL
 * support. The extension function at the end builds the error for a host that cannot be resolved.
 */
package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.RestClientRequestBuilder
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestConverter
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.execution.impl.HttpRequestHandlerHelper
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.SmartPsiElementPointer
import java.net.UnknownHostException
import java.nio.channels.UnresolvedAddressException

/**
 * `WEBSOCKET` requests to a ws or wss URL (an http(s) URL, such as `{{$exampleServer}}/ws`, is connected to as ws(s)).
 */
class WebSocketRequestExecutionSupport : RequestExecutionSupport<WebSocketClientRequest> {
  override val requestConverter: RequestConverter<WebSocketClientRequest> = WebSocketRequestConverter()

  override val requestHandler: RequestHandler<WebSocketClientRequest> = WebSocketClientRequestRequestHandler()

  /**
   * Only ws and wss are listed, but canProcess also accepts http and https, which webSocketUrl
   * turns into ws(s).
   */
  override val supportedSchemes: List<String> = listOf("ws", "wss")

  override fun canProcess(requestContext: RequestContext): Boolean =
    requestContext.method.equals("WEBSOCKET", true) &&
    (requestContext.scheme == null || requestContext.scheme.lowercase() in supportedSchemes + listOf("http", "https"))
}

class WebSocketRequestConverter : RequestConverter<WebSocketClientRequest>() {
  override fun getRequestType(): Class<WebSocketClientRequest> = WebSocketClientRequest::class.java

  override fun toExternalFormInner(request: WebSocketClientRequest, fileName: String?): String =
    externalForm(request.httpMethod, request.url, request.headers, request.bodyText, fileName)

  override fun psiToCommonRequest(requestPsiPointer: SmartPsiElementPointer<HttpRequest>,
                                  substitutor: HttpRequestVariableSubstitutor): WebSocketClientRequest {
    // A pointer whose element is gone fails validation instead of yielding a request.
    val requestPsi = requestPsiPointer.dereference()
                     ?: throw HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.cannot.dereference.psi"))
    val request = HttpRequestPsiConverter.convertFromHttpRequest(requestPsi, substitutor, RestClientRequestBuilder())!!
    // textToSend keeps the body as written for the history form, while the messages are built
    // separately from the PSI body with the substitutor.
    return WebSocketClientRequest(webSocketUrl(request), request.headers.map { it.key to it.value },
                                  HttpRequestBidiStreamingMessages.createFromBody(requestPsi.requestBody, substitutor), request.textToSend)
  }

  companion object {
    /** A request as request text (for the history): request line, headers, body, `<> response file`, separator. */
    fun externalForm(method: String, url: String, headers: List<Pair<String, String>>, body: String, fileName: String?): String = buildString {
      append(method).append(" ").append(url)
      headers.forEach { (name, value) -> append("\n").append(name).append(": ").append(value) }
      // A blank body adds nothing; otherwise its line separators are converted to \n.
      if (body.isNotBlank()) append("\n\n").append(StringUtil.convertLineSeparators(body))
      if (!fileName.isNullOrEmpty()) append("\n\n<> ").append(fileName)
      append("\n\n").append(HttpRequestPsiConverter.getSeparator()).append("\n\n")
    }

    /** The URL of [request] with its query, an http(s) scheme turned into ws(s). */
    fun webSocketUrl(request: RestClientRequest): String {
      // The full URI includes the request's query.
      val url = HttpRequestHandlerHelper.getFullUri(request.getURL(), request)
      return when {
        url.startsWith("http://", true) -> "ws://" + url.substring("http://".length)
        url.startsWith("https://", true) -> "wss://" + url.substring("https://".length)
        !url.contains("://") -> "ws://$url"
        else -> url
      }
    }
  }
}

/** The error shown when the host of this URL cannot be resolved. */
internal fun String.unresolvedAddressError(e: UnresolvedAddressException): Throwable =
  UnknownHostException(HttpClientExecutorBundle.message("http.client.ws.unresolved.address", this)).initCause(e)
