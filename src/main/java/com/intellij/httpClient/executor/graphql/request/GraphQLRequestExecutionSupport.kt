/*
 * Sends GRAPHQL requests either through the HTTP engine as a JSON POST or over WebSocket with a
 * GraphQL subprotocol. The converter first builds an ordinary HTTP request. It turns that request
 * into a GraphQLOverWsClientRequest when the scheme is ws(s) or the body starts with subscription,
 * and otherwise rewrites it in place. The handler dispatches on the resulting type. HTTP requests
 * go to HttpRequestHandlerV2. The WebSocket form drives a GraphQLDualWsProtocolMessagesIterator
 * through the connection, waits for the protocol decision and returns the filtered server messages
 * as a JSON text stream.
 */
package com.intellij.httpClient.executor.graphql.request

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.ClientMessagesStream.ClientMessage
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestConverter
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.execution.impl.HttpClientBodyFileHint
import com.intellij.httpClient.execution.impl.HttpRequestConverter
import com.intellij.httpClient.execution.impl.engineV2.HttpRequestHandlerV2
import com.intellij.httpClient.executor.websocket.WebSocketClientRequest
import com.intellij.httpClient.executor.websocket.WebSocketClientRequestRequestHandler
import com.intellij.httpClient.executor.websocket.WebSocketClientResponse
import com.intellij.httpClient.executor.websocket.WebSocketRequestConverter
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages
import com.intellij.psi.SmartPsiElementPointer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * `GRAPHQL` requests: over HTTP(S) a POST of the GraphQL JSON body; over WebSocket (a ws(s) URL, or a subscription)
 * the graphql-transport-ws or subscriptions-transport-ws protocol.
 */
class GraphQLRequestExecutionSupport : RequestExecutionSupport<CommonClientRequest> {
  override val requestConverter: RequestConverter<CommonClientRequest> = GraphQLRequestConverter()

  override val requestHandler: RequestHandler<CommonClientRequest> = GraphQLRequestHandler()

  /**
   * http and https serve the POST form, ws and wss the WebSocket form.
   */
  override val supportedSchemes: List<String> = listOf("http", "https", "ws", "wss")

  /**
   * The method is compared case-insensitively, and a request with no scheme is accepted.
   */
  override fun canProcess(requestContext: RequestContext): Boolean =
    requestContext.method.equals("GRAPHQL", true) && (requestContext.scheme == null || requestContext.scheme.lowercase() in supportedSchemes)
}

class GraphQLRequestConverter : RequestConverter<CommonClientRequest>() {
  private val httpConverter = HttpRequestConverter()

  override fun getRequestType(): Class<CommonClientRequest> = CommonClientRequest::class.java

  /**
   * The WebSocket form is written in the WebSocket history layout with the GraphQL JSON as its
   * body; any other request is taken as a RestClientRequest.
   */
  override fun toExternalFormInner(request: CommonClientRequest, fileName: String?): String = when (request) {
    is GraphQLOverWsClientRequest -> WebSocketRequestConverter.externalForm(request.httpMethod, request.url, request.headers, request.payload, fileName)
    else -> httpConverter.toExternalFormInner(request as RestClientRequest, fileName)
  }

  override fun psiToCommonRequest(requestPsiPointer: SmartPsiElementPointer<HttpRequest>,
                                  substitutor: HttpRequestVariableSubstitutor): CommonClientRequest {
    val request = httpConverter.psiToCommonRequest(requestPsiPointer, substitutor)
    val payload = toGraphQLJson(request.textToSend)
    val overWebSocket = request.scheme?.lowercase() in listOf("ws", "wss") || request.textToSend.trimStart().startsWith("subscription")
    if (overWebSocket) {
      // The substitutor is kept because the protocol messages are built with it at execution time.
      return GraphQLOverWsClientRequest(WebSocketRequestConverter.webSocketUrl(request), request.headers.map { it.key to it.value },
                                        payload, substitutor)
    }
    // Whatever method was written, the HTTP form is a POST with the JSON as its body.
    request.httpMethod = "POST"
    request.haveTextToSend = true
    request.textToSend = payload
    // Every Content-Type the user gave is removed first, in any case, so exactly one
    // application/json header remains.
    request.headers.removeIf { it.key.equals("Content-Type", true) }
    request.headers.add(RestClientRequest.KeyValuePair("Content-Type", "application/json"))
    return request
  }

  /**
   * Only the HTTP form needs the HTTP converter's preparation; the WebSocket form passes through
   * unchanged.
   */
  override suspend fun prepareRequestForExecution(request: CommonClientRequest): CommonClientRequest =
    if (request is RestClientRequest) httpConverter.prepareRequestForExecution(request) else request
}

class GraphQLRequestHandler : RequestHandler.Suspending<CommonClientRequest> {
  private val httpHandler = HttpRequestHandlerV2()
  private val webSocketHandler = WebSocketClientRequestRequestHandler()

  override fun prepareExecutionEnvironment(request: CommonClientRequest, runContext: RunContext) {
    if (request is RestClientRequest) httpHandler.prepareExecutionEnvironment(request, runContext)
  }

  override suspend fun executeSuspend(request: CommonClientRequest, runContext: RunContext): CommonClientResponse {
    if (request is RestClientRequest) return httpHandler.executeSuspend(request, runContext)
    // Any request that is not a RestClientRequest is taken to be the WebSocket form produced by
    // the converter.
    request as GraphQLOverWsClientRequest
    val project = runContext.project
    // The iterator supplies the outgoing messages and holds this connection's protocol state,
    // whose flow the decision below waits on.
    val protocol = GraphQLDualWsProtocolMessagesIterator(request.payload, project)
    val messages = HttpRequestBidiStreamingMessages.createFromCustomIterable(project, request.substitutor, object : HttpRequestBidiStreamingMessages.ClientMessagesIterable {
      override fun iterator() = protocol
    })
    // Both subprotocol names are offered so that a server speaking either protocol can accept the
    // handshake.
    val webSocketRequest = WebSocketClientRequest(request.url, request.headers + ("Sec-WebSocket-Protocol" to "graphql-transport-ws, graphql-ws"), messages)
    val response = withContext(Dispatchers.IO) { webSocketHandler.execute(webSocketRequest, runContext) } as WebSocketClientResponse
    // True when a protocol was chosen, false when the connection ended first, null after the
    // 3-second timeout.
    val decided = GraphQLOverWsClientRequest.waitAndDecideIsProtocolDecisionIsSuccessful(protocol.state, response.body.content, project)
    if (decided == null) {
      // On timeout the client settles on subscriptions-transport-ws and pushes start into the
      // client messages. decideWithoutPong removes that message from the iterator's queue, so it
      // is sent only this way. It returns null when no connection_ack arrived.
      protocol.decideWithoutPong()?.let { response.clientMessages.emit(ClientMessage(it)) }
    }
    return object : CommonClientResponse {
      /**
       * Server messages are narrowed to operation results and labelled JSON; filtering may close
       * the connection through the WebSocket response.
       */
      override val body = TextStream(GraphQLOverWsClientRequest.filterMessages(response.body.content, project, response::close),
                                     HttpClientBodyFileHint(null, "application/json"),
                                     connectionDisposable = response.body.connectionDisposable)
      override val presentationHeader: String = response.presentationHeader
      override var executionTime: Long? = null
    }
  }
}
