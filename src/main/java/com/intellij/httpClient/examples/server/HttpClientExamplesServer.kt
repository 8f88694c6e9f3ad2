package com.intellij.httpClient.examples.server

import com.fasterxml.jackson.core.JacksonException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.openapi.util.text.StringUtil
import io.netty.handler.codec.http.DefaultHttpHeaders
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaders
import io.netty.handler.codec.http.HttpRequest
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.MessageServer
import org.jetbrains.io.webSocket.WebSocketClient
import org.jetbrains.io.webSocket.WebSocketHandshakeHandler
import kotlin.text.Charsets

private const val WEB_SOCKET_PREFIX = "/http-client/examples/ws"
private const val GRAPH_QL_HTTP_PREFIX = "/http-client/examples/graphql"
private const val GRAPH_QL_WS_PREFIX = "/http-client/examples/graphql-ws"
private const val MALFORMED_JSON_ERROR = """{"error": "malformed JSON"}"""
private const val MALFORMED_GRAPHQL_REQUEST_ERROR = """{"error": "malformed GraphQL request"}"""
private val SCHEME =
"""
type Query {
    getUser(userName: String): User
    getCommentsWith(text: String): [Comment]
}

type Mutation {
    newComment(userName: String, text: String): Comment
}

type Subscription {
    newComments : Comment
}

type User {
    name: String,
    comments: [Comment]
}

type Comment {
    text: String,
    by: String
}
"""

internal fun parseQuery(jsonBody: GraphQLRequest): GraphQLQuery? {
  // Literal backslash-n sequences are removed and whitespace collapsed, so an escaped multi-line
  // query becomes one line before tokenizing.
  val query = StringUtil.collapseWhiteSpace(jsonBody.query.replace("\\n", ""))
  return GraphQLParser(query).parseQuery()
}

internal fun WebSocketClient.send(message: String) {
  val buf = byteBufAllocator.buffer()
  buf.writeCharSequence(message, Charsets.UTF_8)
  send(buf)
}

// Resolves a `$variable` reference or strips the quotes from a string literal.
internal fun getValue(value: String, variables: Map<String, String>?) =
  when  {
    // An unknown variable name, or no variables map, gives null rather than the raw reference.
    value.startsWith("$") -> variables?.get(value.trimStart('$'))
    value.startsWith("\"") -> value.trim('"')
    else -> value
  }

internal fun createComment(fieldBody: GraphQLBody, text: String, userName: String): Map<String, Any>? {
  val commentBody = mutableMapOf<String, Any>()
  for ((commentField, commentFieldBody) in fieldBody.fields) {
    // Comment fields are leaves; any nested selection makes the whole comment invalid.
    if (commentFieldBody != null) return null
    when (commentField) {
      "text" -> {
        commentBody["text"] = text
      }
      "by" -> {
        commentBody["by"] = userName
      }
      else -> return null
    }
  }
  return commentBody
}

private class WebSocketClientHandler : WebSocketHandshakeHandler() {
  override fun isSupported(request: FullHttpRequest): Boolean {
    // Only handshakes under the examples WebSocket path are taken by this handler.
    return super.isSupported(request)
           && request.uri().startsWith(WEB_SOCKET_PREFIX)
  }

  override fun isAccessible(request: HttpRequest): Boolean {
    return super.isAccessible(request)
           && HttpClientExampleServerManager.getInstance().isRequestScheduled()
  }

  override fun getMessageServer(): MessageServer = MessageServer { client: Client, message: CharSequence ->
    if (client !is WebSocketClient) return@MessageServer
    val (messageToRepeat, repeat) = mapper.fromJson<WebSocketRepeatMessage>(message) {
      client.send(MALFORMED_JSON_ERROR)
      return@MessageServer
    }
    // Newlines, backslashes and quotes are escaped because the message is spliced into a JSON
    // string literal by hand.
    val escapedMessage = StringUtil.escapeChars(messageToRepeat, '\n', '\\', '"')
    // A missing repeat count sends the message once; zero or a negative count sends nothing.
    repeat(repeat?.toInt() ?: 1) {
      client.send("""{"message": "$escapedMessage"}""")
    }
  }

  override fun disconnected(client: Client) {
  }

  private val mapper = ObjectMapper().registerKotlinModule()
}

/**
 * onError returns Nothing, so the caller must leave, e.g. via a non-local return, after reporting
 * the parse failure.
 */
private inline fun <reified T> ObjectMapper.fromJson(json: CharSequence, onError: (e: JacksonException) -> Nothing): T {
  try {
    return readValue(json.toString(), object : TypeReference<T>() {})
  }
  catch (e: JacksonException) {
    onError(e)
  }
}

internal fun contentType(type: String): HttpHeaders = DefaultHttpHeaders().set("content-type", type)
