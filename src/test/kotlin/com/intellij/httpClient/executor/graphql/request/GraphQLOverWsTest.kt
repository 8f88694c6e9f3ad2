/*
 * Checks three pieces of GraphQL over WebSocket. The first turns a request's text into the JSON
 * query body. The second is the message iterator that picks between graphql-transport-ws and the
 * older subscriptions protocol. The third is the filter that turns server frames into what is
 * shown and closes on the end of the stream. The iterator tests drive the handshake in turns:
 * drain what the iterator would send, feed one server message, then drain again. The filter test
 * feeds a fixed flow and checks both what is shown and how often the close callback ran.
 */
package com.intellij.httpClient.executor.graphql.request

import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.Message
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

/** The rules of GraphQL over WebSocket: the GraphQL JSON body, the protocol choice and what of the answers is shown. */
class GraphQLOverWsTest {
  private val project = Project(null)

  @Test
  fun `a GraphQL request becomes the JSON body of its query and its variables`() {
    // Quotes inside the query are escaped, while braces and apostrophes stay as written. The
    // trailing newline is dropped, and without a second part only "query" is written.
    assertEquals("""{"query": "query { a(s: \"{x}\") { b } }"}""", toGraphQLJson("query { a(s: \"{x}\") { b } }\n"))
    assertEquals("""{"query": "query { a(s: \"it's\") }"}""", toGraphQLJson("query { a(s: \"it's\") }\n"))
    // Text after a blank line becomes "variables". Its line breaks are removed but its spaces are
    // kept, so "{\n  \"v\": \"1\"}" turns into {  "v": "1"}.
    assertEquals("""{"query": "query Q(${'$'}v: String) { a(v: ${'$'}v) }", "variables": {  "v": "1"}}""",
                 toGraphQLJson("query Q(\$v: String) { a(v: \$v) }\n\n{\n  \"v\": \"1\"}"))
  }

  @Test
  fun `a pong chooses graphql-transport-ws, another answer or none the older protocol`() {
    // Drains the iterator and collects the text of each message it would send at this point.
    fun sent(iterator: GraphQLDualWsProtocolMessagesIterator) = buildList { while (iterator.hasNext()) add(iterator.next().sourceText) }

    val modern = GraphQLDualWsProtocolMessagesIterator("""{"query": "q"}""", project)
    assertEquals(listOf("""{"type": "connection_init", "payload": {}}"""), sent(modern))
    modern.consumeServerMessage("""{"type": "connection_ack"}""")
    assertEquals(listOf("""{"type": "ping"}"""), sent(modern))
    // After connection_ack the iterator sends a ping and stays in PongHaveNotBeenReceivedYet until
    // an answer arrives.
    assertSame(GraphQLDualWsProtocolMessagesIterator.PongHaveNotBeenReceivedYet, modern.state.value)
    modern.consumeServerMessage("""{"type": "pong"}""")
    assertEquals(listOf("""{"id": "1", "type": "subscribe", "payload": {"query": "q"}}"""), sent(modern))
    // A pong has already chosen the protocol, so decideWithoutPong has nothing to send and returns
    // null.
    assertNull(modern.decideWithoutPong())

    val older = GraphQLDualWsProtocolMessagesIterator("{}", project)
    sent(older)
    older.consumeServerMessage("""{"type": "connection_ack"}""")
    sent(older)
    // Any answer to the ping other than a pong, here ka, chooses subscriptions-transport-ws. That
    // protocol's first operation is start rather than subscribe.
    older.consumeServerMessage("""{"type": "ka"}""")
    assertSame(GraphQLDualWsProtocolMessagesIterator.SubscriptionsTransportWs, older.state.value)
    assertEquals(listOf("""{"id": "1", "type": "start", "payload": {}}"""), sent(older))

    val silent = GraphQLDualWsProtocolMessagesIterator("{}", project)
    sent(silent)
    silent.consumeServerMessage("""{"type": "connection_ack"}""")
    sent(silent)
    // With no answer at all, decideWithoutPong picks the older protocol itself and returns its
    // start message. After that the iterator has nothing left to send.
    assertEquals("""{"id": "1", "type": "start", "payload": {}}""", silent.decideWithoutPong())
    assertTrue(!silent.hasNext())
  }

  @Test
  fun `results show their data or errors, protocol messages are dropped and complete or connection_error close`() {
    // Counts the calls to the close callback. Complete and connection_error each make one call, so
    // the count ends at 2.
    var closed = 0
    val shown = runBlocking {
      GraphQLOverWsClientRequest.filterMessages(flowOf(
        Message.Content.Complete("""{"type": "connection_ack"}"""),
        Message.Content.Complete("""{"id": "1", "type": "next", "payload": {"data": {"a": 1}}}"""),
        Message.Content.Complete("""{"id": "1", "type": "next", "payload": {"errors": [{"message": "bad"}]}}"""),
        Message.Content.Complete("""{"type": "error", "payload": {"error": "malformed"}}"""),
        Message.Content.Complete("not JSON"),
        Message.Content.Complete("""{"id": "1", "type": "complete"}"""),
        Message.Content.Complete("""{"type": "connection_error", "payload": {"message": "refused"}}"""),
        Message.ConnectionClosed.End,
      ), project) { closed++ }.toList()
    }
    // A next message shows only its payload's data or errors, re-serialised without spaces. An
    // error message shows its whole payload, and text that is not JSON is shown as it is.
    // connection_ack and complete are dropped.
    assertEquals(listOf("""{"a":1}""", """[{"message":"bad"}]""", """{"error":"malformed"}""", "not JSON"),
                 shown.filterIsInstance<Message.Content>().map { it.value })
    // connection_error becomes a close carrying its payload as the error message. It sits at index
    // 4, right after the four contents.
    assertEquals("""{"message":"refused"}""", (shown[4] as Message.ConnectionClosed.WithError).error.message)
    assertSame(Message.ConnectionClosed.End, shown.last())
    assertEquals(2, closed)
  }
}
