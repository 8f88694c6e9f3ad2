package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.impl.HttpClientBodyFileHint
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.ClientMessagesStream
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.ClientMessagesStream.ClientMessage
import com.intellij.openapi.Disposable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.transformWhile

/**
 * An open WebSocket connection as a response: the server's messages up to the close of the connection, the handshake
 * as its header, and the client's messages (those sent from the file, and those given to the console's input, which
 * go to the server). Closing the response closes the connection.
 */
class WebSocketClientResponse(
  serverMessages: Flow<TextStream.Message>,
  connectionSuccessPresentableInfo: String?,
  val clientMessages: MutableSharedFlow<ClientMessage>,
  private val closeConnection: () -> Unit,
) : CommonClientResponse {
  /**
   * ConnectionClosed is emitted and then ends the flow, so the body completes with the close
   * message included.
   */
  override val body: TextStream = TextStream(
    serverMessages.transformWhile { emit(it); it !is TextStream.Message.ConnectionClosed },
    HttpClientBodyFileHint(null, "text/plain"),
    clientMessagesStream = ClientMessagesStream(clientMessages, HttpClientExecutorBundle.message("http.client.ws.presentable.name")),
    connectionDisposable = Disposable { close() },
  )

  /**
   * No handshake info gives an empty header.
   */
  override val presentationHeader: String = connectionSuccessPresentableInfo.orEmpty()

  override var executionTime: Long? = null

  /**
   * Called both when the body is disposed and from callers that end the connection.
   */
  fun close() = closeConnection()
}
