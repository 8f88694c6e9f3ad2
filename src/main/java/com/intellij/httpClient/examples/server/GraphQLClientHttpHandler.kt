/*
 * Serves a small GraphQL example endpoint over plain HTTP inside the IDE's built-in server. A GET
 * returns the schema as text. A POST carries a JSON body that Jackson reads into a GraphQLRequest;
 * parseQuery turns it into a query, the executor runs it against its QUERY and MUTATION function
 * tables, and the result is written back as JSON. Every branch sends its own response and returns
 * true, so a request accepted here is never passed on to another handler.
 */
package com.intellij.httpClient.examples.server

import com.fasterxml.jackson.core.JacksonException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.httpClient.examples.server.GraphQLQuery.Operation
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.QueryStringDecoder
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.Responses
import java.util.EnumMap

// /http-client/examples/graphql
internal class GraphQLClientHttpHandler : HttpRequestHandler() {
    /**
     * Maps each operation kind to its named resolvers; no SUBSCRIPTION entry is registered here,
     * so newComments appears only in the schema text and is registered only in the WebSocket
     * handler.
     */
    private val executor = GraphQLExecutor(
        EnumMap<Operation, Map<String, GraphQLFunction>>(Operation::class.java).apply {
            put(Operation.QUERY, mapOf(
                "getUser" to GetUserFunction,
                "getCommentsWith" to GetCommentsWithFunction
            ))
            put(Operation.MUTATION, mapOf(
                "newComment" to NewCommentFunction
            ))
        }
    )
    /**
     * The Kotlin module lets Jackson build Kotlin classes such as GraphQLRequest through their
     * constructors.
     */
    private val mapper = ObjectMapper().registerKotlinModule()

    /**
     * Matches by prefix, so paths such as /http-client/examples/graphql-ws also pass this check;
     * only GET and POST are taken.
     */
    override fun isSupported(request: FullHttpRequest): Boolean {
        return ((request.method() == HttpMethod.POST
                || request.method() == HttpMethod.GET)
                && request.uri().startsWith("/http-client/examples/graphql"))
    }

    /**
     * Requests are refused unless the example server manager reports a scheduled request, on top
     * of the base access check.
     */
    override fun isAccessible(request: HttpRequest): Boolean =
        super.isAccessible(request)
                && HttpClientExampleServerManager.getInstance().isRequestScheduled()

    override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean {
        // Any GET is answered with the SDL schema, whatever its query string holds.
        if (request.method() == HttpMethod.GET) {
            Responses.send(Responses.response(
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
            ), context.channel(), request, contentType("application/graphql"))
            return true
        }

        val content = request.content()
        // Reads all readable bytes as UTF-8, which advances the buffer's reader index.
        val body = content.readCharSequence(content.readableBytes(), Charsets.UTF_8)

        val jsonBody: GraphQLRequest
        try {
            jsonBody = mapper.readValue(body.toString())
        } catch (e: JacksonException) {
            // Unparseable JSON gets status 400 with a fixed error body.
            Responses.send(Responses.response("{\"error\": \"malformed JSON\"}").setStatus(HttpResponseStatus.BAD_REQUEST),
                           context.channel(), request, contentType("application/json"))
            return true
        }
        // A null result covers requests that parseQuery cannot turn into a query; this reply keeps
        // the default status.
        val query = parseQuery(jsonBody)
        if (query == null) {
            Responses.send(Responses.response("{\"error\": \"malformed GraphQL request\"}"), context.channel(), request, contentType("application/json"))
            return true
        }
        val readResponseForm = executor.execute(query, jsonBody.variables)
        if (readResponseForm == null) {
            Responses.send(Responses.response("{\"error\": \"malformed GraphQL request\"}"), context.channel(), request, contentType("application/json"))
            return true
        }
        // Any result that is not Single throws IllegalStateException instead of being sent.
        if (readResponseForm !is GraphQLResponse.Single) {
            error("Cannot be here!!")
        }
        val stringResponse = mapper.writeValueAsString(readResponseForm)
        Responses.send(Responses.response(stringResponse), context.channel(), request, contentType("application/json"))
        return true
    }
}
