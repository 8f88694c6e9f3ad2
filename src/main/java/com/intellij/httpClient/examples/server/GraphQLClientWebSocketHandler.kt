/*
 * Serves the same GraphQL example over WebSocket, using a message protocol keyed by a type field:
 * connection_init is acknowledged, ping is answered with pong, and subscribe runs a query.
 * Incoming text is read as a GraphQLWsMessage and its payload as a GraphQLRequest. The executor,
 * which here also holds the subscription table, returns either one result, sent as next then
 * complete, or a stream that a coroutine delivers. Each client's stream coroutine is kept in its
 * user data under JOB_KEY so that disconnected can cancel it, and every outgoing frame is built by
 * message.
 */
package com.intellij.httpClient.examples.server

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.core.JacksonException
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.httpClient.examples.server.GraphQLQuery.Operation
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.openapi.util.Key
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.intellij.lang.annotations.Language
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.MessageServer
import org.jetbrains.io.webSocket.WebSocketClient
import org.jetbrains.io.webSocket.WebSocketHandshakeHandler
import java.util.EnumMap

// /http-client/examples/graphql-ws
internal class GraphQLClientWebSocketHandler : WebSocketHandshakeHandler() {
    /**
     * Its Job value ties a client's subscription coroutine to that client's lifetime.
     */
    private val JOB_KEY = Key.create<Job>("http.client.examples.server.subscription.job")

    val mapper = ObjectMapper().registerKotlinModule()
    private val executor = GraphQLExecutor(
        EnumMap<Operation, Map<String, GraphQLFunction>>(Operation::class.java).apply {
        put(Operation.QUERY, mapOf(
            "getUser" to GetUserFunction,
            "getCommentsWith" to GetCommentsWithFunction
        ))
        put(Operation.MUTATION, mapOf(
            "newComment" to NewCommentFunction
        ))
        put(Operation.SUBSCRIPTION, mapOf(
            "newComments" to NewCommentsFunction
        ))
    })

    /**
     * Unknown properties are skipped, so only type and payload have to fit; payload stays a raw
     * JSON tree until a subscribe needs it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private data class GraphQLWsMessage(val type: String, val payload: JsonNode?)

    override fun isSupported(request: FullHttpRequest): Boolean {
        return super.isSupported(request) && request.uri().startsWith("/http-client/examples/graphql-ws")
    }

    override fun disconnected(client: Client) {
        client.getUserData(JOB_KEY)?.cancel()
    }

    /**
     * Messages from clients that are not a WebSocketClient are dropped without a reply.
     */
    override fun getMessageServer() = MessageServer { client, message ->
        if (client !is WebSocketClient) {
            return@MessageServer
        }
        val jsonBody: GraphQLWsMessage
        try {
            jsonBody = mapper.readValue(message.toString())
        }
        catch (e: JacksonException) {
            // Malformed JSON gets an error frame followed by a close frame, which ends the
            // connection.
            client.run {
                send(message("error", "{\"error\": \"malformed JSON\"}"))
                disconnect(CloseWebSocketFrame())
            }
            return@MessageServer
        }

        // Types other than these three get no reply.
        when (jsonBody.type) {
            "connection_init" -> client.send(message("connection_ack"))
            "ping" -> client.send(message("pong"))
            "subscribe" -> {
                val payload = jsonBody.payload
                if (payload == null) {
                    client.apply {
                        send(message("error", "{\"error\": \"payload expected\"}"))
                        disconnect(CloseWebSocketFrame())
                    }
                    return@MessageServer
                }
                // traverse() lets Jackson bind the already parsed tree to GraphQLRequest without
                // re-reading text.
                val requestForm = mapper.readValue<GraphQLRequest>(payload.traverse())
                val query = parseQuery(requestForm)
                if (query == null) {
                    client.send(message("error", "{\"error\": \"malformed GraphQL request\"}"))
                    client.disconnect(CloseWebSocketFrame())
                    return@MessageServer
                }
                when (val readResponseForm = executor.execute(query, requestForm.variables)) {
                    is GraphQLResponse.SubscriptionStream -> {
                        // The stream runs in the HTTP client coroutine scope on httpClientTasks,
                        // so the message handler returns at once while subscriptionJob keeps
                        // sending.
                        val job = HttpClientCoroutinesService.getInstance().scope(Dispatchers.httpClientTasks).launch {
                            subscriptionJob(readResponseForm, this@GraphQLClientWebSocketHandler, client)
                        }
                        // Stored so that disconnected can find and cancel this coroutine.
                        client.putUserData(JOB_KEY, job)
                    }
                    is GraphQLResponse.Single -> {
                        val stringResponse = mapper.writeValueAsString(readResponseForm)
                        client.send(message("next", stringResponse))
                        client.send(message("complete"))
                    }
                    // Unlike a query that parseQuery rejects, this case leaves the connection
                    // open.
                    null -> {
                        client.send(message("error", "{\"error\": \"malformed GraphQL request\"}"))
                    }
                }
            }
        }
    }

    /**
     * Joins the fields inside braces: message("next", "{}") gives {"type": "next","payload": {}},
     * while message("pong") gives {"type": "pong"}. The payload is inserted unescaped, so it must
     * already be valid JSON, and type must contain no quotes.
     */
    internal fun message(type: String, @Language("JSON") payload: String? = null) : String {
        return listOfNotNull("\"type\": \"${type}\"", if (payload != null) "\"payload\": ${payload}" else null).joinToString(",", "{", "}")
    }
}
