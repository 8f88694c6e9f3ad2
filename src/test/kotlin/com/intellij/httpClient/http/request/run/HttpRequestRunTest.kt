/*
 * Each test writes request text and runs it, then checks two things: the console text that run
 * returns, and received, the requests the loopback server at base got, as method, path with query,
 * and body. An optional settings block can pick one request to run. Tests that add files to dir
 * delete them in finally, so later tests see the folder unchanged.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.http.request.run.config.HttpRequestRunType
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.Test
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.security.MessageDigest
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse

/** Files of requests run through their run configuration against the loopback server of [HttpRequestRunTestBase]. */
class HttpRequestRunTest : HttpRequestRunTestBase() {
  @Test
  fun `a file of two requests runs both in order and shows both responses`() {
    val text = run("""
      GET $base/hello

      ###
      POST $base/echo
      Content-Type: application/json

      {"name": "Alice"}
    """.trimIndent())
    assertEquals(listOf("GET /hello", """POST /echo {"name": "Alice"}"""), received)
    // Two status lines show that the console prints a response for each of the two requests.
    assertEquals(2, Regex("HTTP/1.1 200 OK").findAll(text).count())
    assertContains(text, "Hello")
    assertContains(text, """{"echo": {"name": "Alice"}}""")
    assertContains(text, "Response code: 200 (OK)")
  }

  @Test
  fun `variables of the chosen environment are used`() {
    // The prod host is port 1 on loopback, and who differs per environment, so the recorded query
    // proves that dev's values were used.
    File(dir, "http-client.env.json").writeText("""{"dev": {"host": "$base", "who": "dev"}, "prod": {"host": "http://127.0.0.1:1", "who": "prod"}}""")
    try {
      run("GET {{host}}/hello?from={{who}}", environment = "dev")
      assertEquals(listOf("GET /hello?from=dev"), received)
    }
    finally {
      File(dir, "http-client.env.json").delete()
    }
  }

  @Test
  fun `a list variable runs the request once a value, each shown with its own URL`() {
    File(dir, "http-client.env.json").writeText("""{"dev": {"host": "$base", "pages": ["a", "b"]}}""")
    try {
      // The list pages expands the first request into one request per value, /a then /b, while the
      // second request has no list and runs once.
      val text = run("GET {{host}}/{{pages}}\n\n###\nGET {{host}}/hello", environment = "dev")
      assertEquals(listOf("GET /a", "GET /b", "GET /hello"), received)
      assertContains(text, "GET $base/b\n")
      // The URL line ends right after b and "a,b" never appears, so the values are not joined into
      // one URL.
      assertFalse("a,b" in text, text)
    }
    finally {
      File(dir, "http-client.env.json").delete()
    }
  }

  @Test
  fun `the examples GraphQL endpoint through the exampleServer variable shows its schema and answers a query with JSON`() {
    // In a raw string ${'$'} writes a literal dollar, so the file holds {{$exampleServer}}.
    val text = run("""
      GET {{${'$'}exampleServer}}/graphql

      ###
      POST {{${'$'}exampleServer}}/graphql
      Content-Type: application/json

      {"query": "query { getCommentsWith(text: \"run test\") { text } }"}
    """.trimIndent())
    assertContains(text, "type Query {")
    // No comment matches the text, so the query answers with an empty list; \s* allows any spacing
    // in the JSON.
    assertContains(text, Regex("""\{"data":\s*\{"getCommentsWith":\s*\[]}}"""))
  }

  @Test
  fun `Digest credentials answer the server's challenge`() {
    fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
      // Without a matching Authorization header the handler answers 401 with a challenge, so
      // success needs the client to retry with a response hashed from realm shop and nonce n1.
      createContext("/") { exchange ->
        val sent = Regex("(\\w+)=\"?([^\",]*)").findAll(exchange.requestHeaders.getFirst("Authorization").orEmpty())
          .associate { it.groupValues[1] to it.groupValues[2] }
        val ha2 = md5("GET:${exchange.requestURI}")
        // The expected response is MD5(HA1:n1:nc:cnonce:auth:HA2), with HA1 = MD5(ann:shop:pw) and
        // HA2 = MD5(GET:/e?x=1); the uri field must carry the query as well.
        if (sent["uri"] == "${exchange.requestURI}" && sent["response"] == md5("${md5("ann:shop:pw")}:n1:${sent["nc"]}:${sent["cnonce"]}:auth:$ha2")) {
          exchange.sendResponseHeaders(204, -1)
        }
        else {
          exchange.responseHeaders.add("WWW-Authenticate", "Digest realm=\"shop\", nonce=\"n1\", qop=\"auth\"")
          exchange.sendResponseHeaders(401, -1)
        }
        exchange.close()
      }
      start()
    }
    try {
      // The header gives user ann and password pw; only a correctly hashed retry gets 204.
      assertContains(run("GET http://127.0.0.1:${server.address.port}/e?x=1\nAuthorization: Digest ann pw"), "Response code: 204")
    }
    finally {
      server.stop(0)
    }
  }

  @Test
  fun `a closed port shows an error response and the next request still runs`() {
    // Binding port 0 picks a free loopback port, and use closes it at once, so nothing listens
    // there when the request is sent.
    val closedPort = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
    val text = run("""
      GET http://127.0.0.1:$closedPort/nothing

      ###
      GET $base/hello
    """.trimIndent())
    assertContains(text, "Connection refused")
    // The refused request records nothing, and its failure does not stop the request after it.
    assertEquals(listOf("GET /hello"), received)
    assertContains(text, "Hello")
  }

  @Test
  fun `a run block runs the named request`() {
    File(dir, "named.http").writeText("""
      # @name greet
      GET $base/hello?by=name
    """.trimIndent())
    run("""
      import named.http

      ###
      run #greet
    """.trimIndent())
    assertEquals(listOf("GET /hello?by=name"), received)
  }

  @Test
  fun `one request of a file runs alone in the console of a single request`() {
    val text = run("""
      GET $base/hello?n=1

      ###
      POST $base/echo

      {"n": 2}
    """.trimIndent()) {
      it.runType = HttpRequestRunType.SINGLE_REQUEST
      // index counts from 1: 2 picks the POST, so the GET is never sent.
      it.index = 2
    }
    assertEquals(listOf("""POST /echo {"n": 2}"""), received)
    assertContains(text, "POST $base/echo")
    assertContains(text, """{"echo": {"n": 2}}""")
  }

  @Test
  fun `a request left out for its placeholder ends with its response handler, and the next request runs`() {
    // Only /hello is recorded, so the first request never reaches the server, yet the run goes on
    // to the next block.
    run("GET $base/{{${'$'}placeholder}}\n\n> {% client.global.set('x', '1') %}\n\n###\nGET $base/hello")
    assertEquals(listOf("GET /hello"), received)
  }

  @Test
  fun `an unresolved variable shows an error and sends nothing`() {
    val text = run("GET $base/{{missing}}")
    assertContains(text, "Unresolved variable: missing")
    // An unresolved name stops its request before anything is sent.
    assertEquals(emptyList(), received)
  }
}
