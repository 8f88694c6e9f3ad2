/*
 * Runs a WebSocket request. execute starts the connection on a background coroutine scope and
 * returns a response built on shared flows, while readWebSocket drives one open session. They
 * share openConnectionInfo (the handshake text), serverMessages and clientMessages (the
 * conversation log), and the closeClient flag that is raised when the response is closed. Within a
 * session, the iterator's initial messages are sent before any incoming frame is read. After that,
 * each incoming text frame is logged, passed to the iterator, and answered with whatever parts the
 * iterator yields next.
 */
package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.ClientMessagesStream.ClientMessage
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages.ClientMessagesIterator
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages.MessagePart
import com.intellij.openapi.progress.runBlockingCancellable
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.statement.HttpResponse
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.send
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class WebSocketClientRequestRequestHandler : RequestHandler<WebSocketClientRequest> {
  override fun prepareExecutionEnvironment(request: WebSocketClientRequest, runContext: RunContext) { }
  override fun execute(request: WebSocketClientRequest, runContext: RunContext): CommonClientResponse {
    val url = request.url
    // Both flows replay their latest entries (200 server messages, 100 client messages) to
    // collectors that subscribe late. This lets the response show messages that were emitted
    // before anyone collected them.
    val serverMessages = MutableSharedFlow<TextStream.Message>(200)
    val clientMessages = MutableSharedFlow<ClientMessage>(100)
    val openConnectionInfo = MutableStateFlow<String?>(null)
    val closeClient = AtomicBoolean(false)
    val currentJob = runContext.processHandler?.urlAccessingJob
    HttpClientCoroutinesService.getInstance().scope(Dispatchers.httpClientTasks + CoroutineName("Handling WebSocket Connection")).launch(
      block = WebSocketClientRequestRequestHandlerExecuteClosure(request, url, openConnectionInfo, this, serverMessages, currentJob, clientMessages, closeClient)
    )
    // Blocks the calling thread, cancellably, until the header closure returns.
    val header = runBlockingCancellable(WebSocketClientRequestRequestHandlerExecutePresentationHeaderClosure(openConnectionInfo))
    // The underscore string is treated as "no handshake info", so the response receives null
    // instead.
    val connectionSuccessPresentableInfo = header.takeIf { it != "_________________________________" }
    return WebSocketClientResponse(
      serverMessages, connectionSuccessPresentableInfo, clientMessages
    ) {
      // Closing the response only raises the flag. That flag reaches the session through the
      // closeClient argument.
      closeClient.set(true)
    }
  }

  private suspend fun DefaultClientWebSocketSession.sendMessages(
    clientMessagesIterator: ClientMessagesIterator<MessagePart>?,
    clientMessages: MutableSharedFlow<ClientMessage>,
    answeredMessage: TextStream.Message.Content? = null,
  ) {
    // A null iterator sends nothing, and blank parts are skipped. Each message is recorded in
    // clientMessages before it is sent, tagged with the server message it answers (null for the
    // initial batch).
    clientMessagesIterator?.forEach { messagePart ->
      messagePart.text.let {
        if (it.isNotBlank()) {
          val clientMessage = ClientMessage(it, true, answeredMessage)
          clientMessages.emit(clientMessage)
          send(it)
        }
      }
    }
  }

  suspend fun DefaultClientWebSocketSession.readWebSocket(
    openConnectionInfo: MutableStateFlow<String?>,
    bidiStreamingMessages: ClientMessagesIterator<MessagePart>?,
    currentJob: Job?,
    clientMessages: MutableSharedFlow<ClientMessage>,
    closeClient: AtomicBoolean,
    serverMessages: MutableSharedFlow<TextStream.Message>,
  ): CloseReason? {
    // The handshake text is published before any message is sent or launched work starts.
    openConnectionInfo.value = handshakePresentableInfo(call.response)
    launch(block = WebSocketClientRequestRequestHandlerReadWebSocketClosure2(clientMessages, this))
    // the close watcher runs in the URL-accessing job when there is one
    launch(currentJob ?: EmptyCoroutineContext, block = WebSocketClientRequestRequestHandlerReadWebSocketClosure3(closeClient, this))
    sendMessages(bidiStreamingMessages, clientMessages)
    // The loop ends when the session's incoming channel closes. Only text frames are handled;
    // every other frame type is ignored.
    for (serverMessage in incoming) {
      when (serverMessage) {
        is Frame.Text -> {
          val receivedText = serverMessage.data.toString(Charsets.UTF_8)
          val receivedMessage = TextStream.Message.Content.Complete(receivedText)
          serverMessages.emit(receivedMessage)
          bidiStreamingMessages?.consumeServerMessage(receivedText)
          // Replies are drawn only after consumeServerMessage, so the iterator has already seen
          // this text when its next parts are produced.
          sendMessages(bidiStreamingMessages, clientMessages, receivedMessage)
        }

        else -> Unit
      }
    }
    if (closeReason.isActive) {
      // the incoming channel is exhausted but no close reason has arrived yet
      close()
    }
    // Suspends until the close reason is known; null means no reason was given.
    return closeReason.await()
  }

  /**
   * Builds the status line, then one line per header with its values joined by ", ". For example,
   * status 101 described as "Switching Protocols" with a header Upgrade: websocket gives "<bundle
   * message> 101 (Switching Protocols)\nUpgrade: websocket". A blank description drops the
   * parentheses, and a header with no values shows only its key.
   */
  fun handshakePresentableInfo(handshake: HttpResponse): String {
    val headerText = buildString {
      append(HttpClientExecutorBundle.message("http.client.ws.handshake.status.message")).append(" ")
      append(handshake.status.value)
      if (handshake.status.description.isNotBlank()) append(" (").append(handshake.status.description).append(")")
      handshake.headers.forEach { key, values ->
        append("\n")
        append(key)
        if (values.isNotEmpty()) {
          append(": ")
          values.joinTo(this)
        }
      }
    }
    return headerText
  }
}
