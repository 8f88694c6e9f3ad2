/*
 * Calls the examples endpoints under /http-client/examples on the built-in server with the JDK
 * HttpClient: GraphQL over GET and POST, a plain echo WebSocket and a graphql-ws one. The server
 * answers 403 until HttpClientExampleServerManager.scheduleRequest is called, so every test but
 * the first calls it before its request. Order(1) puts the refusal test first; the other methods
 * carry no @Order and get JUnit's default order, which comes after it.
 */
package com.intellij.httpClient.examples.server

import org.jetbrains.ide.BuiltInServerManager
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.WebSocket
import java.util.concurrent.CompletionStage
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class HttpClientExamplesServerTest {
  /**
   * Pinned to HTTP/1.1 for plain requests and WebSocket handshakes alike.
   */
  private val client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()
  /**
   * A getter, so each use waits for the built-in server to start and reads its current port.
   */
  private val address get() = "localhost:${BuiltInServerManager.getInstance().waitForStart().port}/http-client/examples"

  private fun post(path: String, body: String): HttpResponse<String> =
    client.send(HttpRequest.newBuilder(URI("http://$address$path")).POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString())

  /**
   * query is put into a JSON string as is, so callers escape its quotes; variables is spliced in
   * as raw JSON.
   */
  private fun graphQL(query: String, variables: String = "{}") =
    post("/graphql", """{"query": "$query", "variables": $variables}""").body()

  private fun webSocket(path: String): Pair<WebSocket, LinkedBlockingQueue<String>> {
    val messages = LinkedBlockingQueue<String>()
    val socket = client.newWebSocketBuilder().buildAsync(URI("ws://$address$path"), object : WebSocket.Listener {
      // Each text fragment is queued as received; request(1) asks for the next one, as the JDK
      // WebSocket delivers only what was requested, and returning null says the data is no longer
      // needed.
      override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
        messages.add(data.toString())
        webSocket.request(1)
        return null
      }
    }).get(10, TimeUnit.SECONDS)
    return socket to messages
  }

  @Test
  @Order(1)
  fun `requests are refused while no example request is scheduled`() {
    assertEquals(403, post("/graphql", "{}").statusCode())
  }

  @Test
  fun `GET answers the schema`() {
    HttpClientExampleServerManager.getInstance().scheduleRequest()
    val response = client.send(HttpRequest.newBuilder(URI("http://$address/graphql")).build(), HttpResponse.BodyHandlers.ofString())
    assertEquals(200, response.statusCode())
    assertEquals("application/graphql", response.headers().firstValue("content-type").get())
    assertTrue(response.body().contains("newComment(userName: String, text: String): Comment"))
  }

  @Test
  fun `a new comment is found by text and listed for its user`() {
    HttpClientExampleServerManager.getInstance().scheduleRequest()
    // In the Kotlin source \\\" becomes \" in the string and so a plain quote in the GraphQL text
    // once the JSON is read; \$u stays a literal $u bound through the variables.
    assertEquals("""{"data":{"newComment":{"text":"Hello there","by":"alice"}}}""",
                 graphQL("mutation Add(\$u: String) { newComment(userName: \$u, text: \\\"Hello there\\\") { text by } }", """{"u": "alice"}"""))
    assertEquals("""{"data":{"getCommentsWith":[{"by":"alice","text":"Hello there"}]}}""",
                 graphQL("query { getCommentsWith(text: \\\"there\\\") { by text } }"))
    assertEquals("""{"data":{"getUser":{"name":"alice","comments":[{"text":"Hello there"}]}}}""",
                 graphQL("query { getUser(userName: \\\"alice\\\") { name comments { text } } }"))
    // Asking for a field the schema lacks gives the malformed GraphQL error.
    assertEquals("""{"error": "malformed GraphQL request"}""", graphQL("query { getUser(userName: \\\"alice\\\") { age } }"))
  }

  @Test
  fun `malformed JSON answers 400 with its error`() {
    HttpClientExampleServerManager.getInstance().scheduleRequest()
    val response = post("/graphql", "{not json")
    assertEquals(400, response.statusCode())
    assertEquals("""{"error": "malformed JSON"}""", response.body())
  }

  @Test
  fun `WebSocket echo repeats the message`() {
    HttpClientExampleServerManager.getInstance().scheduleRequest()
    val (socket, messages) = webSocket("/ws")
    // The raw string keeps \" as JSON escapes; the server sends the message back repeat times
    // without the repeat field, and a bad frame gets the JSON error over the socket.
    socket.sendText("""{"message": "say \"hi\"", "repeat": 3}""", true)
    repeat(3) { assertEquals("""{"message": "say \"hi\""}""", messages.poll(10, TimeUnit.SECONDS)) }
    socket.sendText("[", true)
    assertEquals("""{"error": "malformed JSON"}""", messages.poll(10, TimeUnit.SECONDS))
    // abort drops the socket at once, without a close handshake.
    socket.abort()
  }

  @Test
  fun `graphql-ws acknowledges the connection and streams new comments`() {
    HttpClientExampleServerManager.getInstance().scheduleRequest()
    val (socket, messages) = webSocket("/graphql-ws")
    socket.sendText("""{"type": "connection_init"}""", true)
    assertEquals("""{"type": "connection_ack"}""", messages.poll(10, TimeUnit.SECONDS))
    socket.sendText("""{"id": "1", "type": "subscribe", "payload": {"query": "subscription { newComments { text } }"}}""", true)
    // After the ack the subscription's first next message carries a new comment; only its start is
    // fixed, the rest of the frame goes unchecked.
    val next = messages.poll(10, TimeUnit.SECONDS)!!
    assertTrue(next.startsWith("""{"type": "next","payload": {"data":{"newComments":{"text":"I wrote a new comment 1!"}}}"""), next)
    socket.abort()
  }
}
