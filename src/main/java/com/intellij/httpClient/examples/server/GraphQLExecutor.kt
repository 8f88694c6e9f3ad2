package com.intellij.httpClient.examples.server

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.jetbrains.io.webSocket.WebSocketClient
import java.util.EnumMap
import java.util.concurrent.CopyOnWriteArrayList

/** The JSON body of a GraphQL request over HTTP, and the payload of a graphql-ws `subscribe`. */
@JsonIgnoreProperties(ignoreUnknown = true)
internal data class GraphQLRequest(val query: String, val variables: Map<String, String>? = null)

/**
 * The executor runs only the call, chosen by operation kind and the call's name.
 */
internal data class GraphQLQuery(val operation: Operation, val name: String?, val parameters: Map<String, String>, val call: GraphQLCall) {
  enum class Operation { QUERY, MUTATION, SUBSCRIPTION }
}

/** One called function: its argument values as written (`$variable`, `"string"` or a plain token) and its selection. */
internal data class GraphQLCall(val name: String, val parameters: Map<String, String>, val body: GraphQLBody?)

/**
 * Selected fields in order with their sub-selections; a field without one has null.
 */
internal data class GraphQLBody(val fields: List<Pair<String, GraphQLBody?>>)

internal sealed class GraphQLResponse {
  /** Serialized as `{"data": {...}}`. */
  data class Single(val data: Map<String, Any?>) : GraphQLResponse()

  /**
   * Both properties are ignored in JSON; subscriptionJob sends each value of the stream as its own
   * message instead.
   */
  class SubscriptionStream(@JsonIgnore val name: String, @JsonIgnore val values: Flow<Map<String, Any>>) : GraphQLResponse()
}

internal fun interface GraphQLFunction {
  /** Null when the call's arguments or selection do not fit the function. */
  fun call(call: GraphQLCall, variables: Map<String, String>?): GraphQLResponse?
}

internal class GraphQLExecutor(private val functions: EnumMap<GraphQLQuery.Operation, Map<String, GraphQLFunction>>) {
  /** Null when the operation or the function name is unknown, or the call does not fit the function. */
  fun execute(query: GraphQLQuery, variables: Map<String, String>?): GraphQLResponse? =
    functions[query.operation]?.get(query.call.name)?.call(query.call, variables)
}

internal data class GraphQLComment(val text: String, val by: String)

/** The users and comments of the examples server, kept in memory while the IDE runs. */
internal object GraphQLExamplesStore {
  /**
   * Copy-on-write, so the filters below can iterate while a mutation adds a comment.
   */
  val comments: MutableList<GraphQLComment> = CopyOnWriteArrayList()

  fun newComment(userName: String, text: String): GraphQLComment = GraphQLComment(text, userName).also { comments.add(it) }

  /**
   * Null rather than empty: a user is known only by having written a comment.
   */
  fun getUser(userName: String): List<GraphQLComment>? = comments.filter { it.by == userName }.takeIf { it.isNotEmpty() }

  /**
   * An empty text matches every comment.
   */
  fun getCommentsWith(text: String): List<GraphQLComment> = comments.filter { it.text.contains(text) }
}

private fun GraphQLCall.argument(name: String, variables: Map<String, String>?): String? =
  parameters[name]?.let { getValue(it, variables) }

private fun comments(body: GraphQLBody, comments: List<GraphQLComment>): List<Map<String, Any>>? =
  comments.map { createComment(body, it.text, it.by) ?: return null }

internal object GetUserFunction : GraphQLFunction {
  override fun call(call: GraphQLCall, variables: Map<String, String>?): GraphQLResponse? {
    val userName = call.argument("userName", variables) ?: return null
    val body = call.body ?: return null
    // An unknown user is a valid answer with null data, unlike a missing argument or selection,
    // which makes the call not fit.
    val userComments = GraphQLExamplesStore.getUser(userName) ?: return GraphQLResponse.Single(mapOf(call.name to null))
    val user = mutableMapOf<String, Any>()
    for ((field, fieldBody) in body.fields) {
      when (field) {
        "name" -> user["name"] = userName
        "comments" -> user["comments"] = comments(fieldBody ?: return null, userComments) ?: return null
        else -> return null
      }
    }
    return GraphQLResponse.Single(mapOf(call.name to user))
  }
}

internal object GetCommentsWithFunction : GraphQLFunction {
  override fun call(call: GraphQLCall, variables: Map<String, String>?): GraphQLResponse? {
    val text = call.argument("text", variables) ?: return null
    val found = comments(call.body ?: return null, GraphQLExamplesStore.getCommentsWith(text)) ?: return null
    return GraphQLResponse.Single(mapOf(call.name to found))
  }
}

internal object NewCommentFunction : GraphQLFunction {
  override fun call(call: GraphQLCall, variables: Map<String, String>?): GraphQLResponse? {
    val userName = call.argument("userName", variables) ?: return null
    val text = call.argument("text", variables) ?: return null
    val body = call.body ?: return null
    // The selection is checked before the comment is stored, so a malformed mutation changes nothing.
    createComment(body, text, userName) ?: return null
    val comment = GraphQLExamplesStore.newComment(userName, text)
    // The comment is built again from what was stored, so the result shows exactly the stored
    // values.
    return GraphQLResponse.Single(mapOf(call.name to createComment(body, comment.text, comment.by)))
  }
}

internal object NewCommentsFunction : GraphQLFunction {
  override fun call(call: GraphQLCall, variables: Map<String, String>?): GraphQLResponse? {
    val body = call.body ?: return null
    // A dry run with empty values checks the selection before any stream is started.
    createComment(body, "", "") ?: return null
    return GraphQLResponse.SubscriptionStream(call.name, flow(NewCommentsFunctionCallClosure(body)))
  }
}

/** Sends each value of [stream] as a graphql-ws `next` message, then `complete` when the stream ends. */
internal suspend fun subscriptionJob(stream: GraphQLResponse.SubscriptionStream,
                                     handler: GraphQLClientWebSocketHandler,
                                     client: WebSocketClient) {
  // complete is sent only after the flow ends normally; if collecting throws or is cancelled, it
  // is not sent.
  stream.values.collect { value ->
    client.send(handler.message("next", handler.mapper.writeValueAsString(GraphQLResponse.Single(mapOf(stream.name to value)))))
  }
  client.send(handler.message("complete"))
}

/** A message to the WebSocket echo: [message] is sent back [repeat] times, once when it is missing. */
internal data class WebSocketRepeatMessage(val message: String, val repeat: Int? = null)
