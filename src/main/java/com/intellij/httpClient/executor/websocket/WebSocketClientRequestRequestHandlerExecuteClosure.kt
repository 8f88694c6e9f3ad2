/*
 * Opens a WebSocket connection to the given URL with a CIO-based Ktor client, adds the request's
 * headers, and passes the open session to the handler's readWebSocket together with the shared
 * flows, job and close flag. When reading ends, a normal or missing close reason emits
 * ConnectionClosed.End into flow, and any other reason emits WithError. A failed handshake status
 * sets openConnectionInfo from the response, may emit the response body as content, and then emits
 * End. I/O and address failures emit WithError instead.
 */
package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.statement.bodyAsText
import io.ktor.websocket.CloseReason
import java.io.IOException
import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

internal class WebSocketClientRequestRequestHandlerExecuteClosure(
  private val request: WebSocketClientRequest,
  private val url: String,
  private val openConnectionInfo: MutableStateFlow<String?>,
  private val handler: WebSocketClientRequestRequestHandler,
  private val flow: MutableSharedFlow<CommonClientResponseBody.TextStream.Message>,
  private val currentJob: Job?,
  private val clientStream: MutableSharedFlow<CommonClientResponseBody.TextStream.ClientMessagesStream.ClientMessage>,
  private val closeClient: AtomicBoolean
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // Streaming of the request's messages starts before the connection is attempted; the iterator
    // is null when the request has no messages.
    val messagesIterator = request.messages?.startStreaming()
    val client = HttpClient(CIO) {
      install(WebSockets)
      // Makes a non-success handshake response throw ClientRequestException (4xx) or another
      // ResponseException, which the first two catches turn into presentable info.
      expectSuccess = true
    }
    try {
      client.webSocket(
        url, request = {
        for ((name, value) in request.headers) {
          headers.append(name, value)
        }
      }) {
        // readWebSocket runs with both the handler and the WebSocket session as receivers, and the
        // close reason it returns decides the final message.
        val closeResult = with(handler) {
          readWebSocket(
            openConnectionInfo,
            messagesIterator,
            currentJob,
            clientStream,
            closeClient,
            flow
          )
        }

        // A null close reason is treated the same as the NORMAL close code.
        if (closeResult == null || closeResult.knownReason == CloseReason.Codes.NORMAL) {
          flow.emit(CommonClientResponseBody.TextStream.Message.ConnectionClosed.End)
        }
        else {
          flow.emit(CommonClientResponseBody.TextStream.Message.ConnectionClosed.WithError(closeResult.message))
        }
      }
    }
    catch (e: ClientRequestException) {
      openConnectionInfo.value = handler.handshakePresentableInfo(e.response)
      // Reading the error response text gives up after two seconds
      val exceptionText = withTimeoutOrNull(2000L, WebSocketClientRequestRequestHandlerExecuteTextClosure1x1(e))
      // A timeout gives null, so neither a timeout nor a blank body emits content.
      if (!exceptionText.isNullOrBlank()) {
        flow.emit(CommonClientResponseBody.TextStream.Message.Content.Complete(exceptionText))
      }
      flow.emit(CommonClientResponseBody.TextStream.Message.ConnectionClosed.End)
    }
    catch (e: ResponseException) {
      // A redirect or server error status during the handshake is shown the same way.
      openConnectionInfo.value = handler.handshakePresentableInfo(e.response)
      val exceptionText = withTimeoutOrNull(2000L) { e.response.bodyAsText() }
      if (!exceptionText.isNullOrBlank()) {
        flow.emit(CommonClientResponseBody.TextStream.Message.Content.Complete(exceptionText))
      }
      flow.emit(CommonClientResponseBody.TextStream.Message.ConnectionClosed.End)
    }
    catch (e: IOException) {
      openConnectionInfo.value = "_________________________________"
      flow.emit(CommonClientResponseBody.TextStream.Message.ConnectionClosed.WithError(e))
    }
    catch (e: UnresolvedAddressException) {
      // UnresolvedAddressException is not an IOException, so it needs its own catch, and its error
      // text is built from the URL.
      openConnectionInfo.value = "_________________________________"
      flow.emit(CommonClientResponseBody.TextStream.Message.ConnectionClosed.WithError(url.unresolvedAddressError(e)))
    }
    finally {
      // Runs after success and after any failure, including exceptions that are not caught above.
      client.close()
    }
  }
}
