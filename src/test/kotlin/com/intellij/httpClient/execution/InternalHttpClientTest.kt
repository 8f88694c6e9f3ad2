package com.intellij.httpClient.execution

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.impl.engineV2.getFullHttpClientUserAgent
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import com.intellij.httpClient.execution.ssl.SslConfiguration
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLException
import io.netty.handler.timeout.ReadTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import reactor.core.publisher.Mono
import reactor.netty.http.HttpProtocol
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URI
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPOutputStream
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * Requests go through [executeRequest] to a server on the loopback interface; the server keeps what it received.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class InternalHttpClientTest {
  private lateinit var server: HttpServer
  /**
   * Written on the server's handler thread and read on the test thread, hence the concurrent map;
   * a later request to the same path replaces the entry, which is why a test removes /target
   * before reusing it.
   */
  private val received = ConcurrentHashMap<String, Received>()

  private class Received(val method: String, val uri: URI, val headers: Map<String, List<String>>, val body: String) {
    // Header names compare case-insensitively; repeated values are joined with ", ".
    fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value?.joinToString(", ")
  }

  /**
   * Port 0 lets the system pick; the getter reads the port actually bound.
   */
  private val base get() = "http://127.0.0.1:${server.address.port}"

  @BeforeAll
  fun startServer() {
    server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
      val path = exchange.requestURI.path
      // The body is read to the end before replying and decoded as UTF-8.
      received[path] = Received(exchange.requestMethod, exchange.requestURI, exchange.requestHeaders.toMap(),
                                exchange.requestBody.readBytes().decodeToString())
      // /login sets one live cookie, one already expired and one scoped to /other, for the cookie
      // test.
      when (path) {
        "/redirect" -> exchange.reply(302, "", "Location" to "/target")
        "/login" -> exchange.reply(302, "", "Location" to "/home",
                                   "Set-Cookie" to "session=s1; Path=/",
                                   "Set-Cookie" to "old=o1; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT",
                                   "Set-Cookie" to "elsewhere=e1; Path=/other")
        "/gzip" -> exchange.reply(200, ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write("zipped text".toByteArray()) } }.toByteArray(),
                                  "Content-Type" to "text/plain; charset=UTF-8", "Content-Encoding" to "gzip")
        "/brotli" -> exchange.reply(200, brotliStored("brotli text".toByteArray()),
                                    "Content-Type" to "text/plain; charset=UTF-8", "Content-Encoding" to "br")
        "/slow" -> Thread.sleep(1000).also { exchange.reply(200, "late") }
        "/events" -> exchange.reply(200, "data: one\n\ndata: two\n\n", "Content-Type" to "text/event-stream")
        "/binary" -> exchange.reply(200, ByteArray(3000) { it.toByte() }, "Content-Type" to "application/octet-stream")
        else -> exchange.reply(200, "ok $path", "Content-Type" to "text/plain; charset=UTF-8")
      }
    }
    server.start()
  }

  @AfterAll
  fun stopServer() {
    server.stop(0)
    responseScope.cancel()
  }

  private fun HttpExchange.reply(status: Int, body: String, vararg headers: Pair<String, String>) = reply(status, body.toByteArray(), *headers)

  private fun HttpExchange.reply(status: Int, body: ByteArray, vararg headers: Pair<String, String>) {
    headers.forEach { (name, value) -> responseHeaders.add(name, value) }
    // -1 tells HttpServer there is no body, so an empty reply such as the redirect's carries none;
    // otherwise the exact length is sent up front.
    sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
    // Closing the body stream completes the exchange.
    responseBody.use { it.write(body) }
  }

  /** A Brotli stream of one stored (uncompressed) meta-block and the empty last one. */
  private fun brotliStored(data: ByteArray): ByteArray {
    // For "brotli text", 11 bytes: (10 shl 4) or (1 shl 20) = 1048736, written low byte first as
    // 160, 0, 16, then the data and a closing byte 3.
    val header = ((data.size - 1) shl 4) or (1 shl 20)
    return byteArrayOf(header.toByte(), (header shr 8).toByte(), (header shr 16).toByte()) + data + byteArrayOf(3)
  }

  /** The scope responses are read in, as callers give one that outlives the call. */
  private val responseScope = CoroutineScope(SupervisorJob())

  /**
   * runBlocking lets each test wait on its own thread for the suspending executeRequest.
   */
  private fun execute(block: RestClientRequestBuilder.() -> Unit): Pair<RestClientRequest, RestClientResponse> =
    runBlocking { executeRequest(responseScope, block) }

  /**
   * Fails with a cast error when the body came back as another kind.
   */
  private fun text(response: RestClientResponse): String = (response.body as CommonClientResponseBody.Text).content

  @Test
  fun `GET sends the query, the given headers and the defaults for the headers not given`() {
    val (request, response) = execute {
      withMethod("GET")
      withUrl("$base/get")
      // A space in the value is sent form-encoded as +, so the server sees q=a+b.
      withQueryParameters<Nothing> { it.addQueryParameter("q", "a b") }
      withHeader("X-Test", "1")
      // A header given by the caller replaces its default, as Accept shows; User-Agent and
      // Accept-Encoding, not given, get the defaults checked below.
      withHeader("Accept", "text/plain")
    }

    assertEquals(200, response.statusLine.statusCode)
    assertEquals("ok /get", text(response))
    val got = received.getValue("/get")
    assertEquals("GET", got.method)
    assertEquals("q=a+b", got.uri.rawQuery)
    assertEquals("1", got.header("X-Test"))
    assertEquals("text/plain", got.header("Accept"))
    assertEquals(getFullHttpClientUserAgent(), got.header("User-Agent"))
    assertEquals("br, deflate, gzip, x-gzip", got.header("Accept-Encoding"))
    // A GET without a body sends no Content-Length.
    assertNull(got.header("Content-Length"))
    // actualSentHeaders includes headers the client added, not only those the caller gave.
    assertTrue(request.actualSentHeaders.any { it.key.equals("User-Agent", ignoreCase = true) })
  }

  @Test
  fun `POST sends a JSON text or a file with its length, or chunked when asked`(@TempDir dir: File) {
    // é takes two bytes in UTF-8, so the 13-character text has a Content-Length of 14: the length
    // counts bytes.
    val json = """{"name": "é"}"""
    execute {
      withMethod("POST")
      withUrl("$base/json")
      withHeader("Content-Type", "application/json; charset=UTF-8")
      withTextToSend(json)
    }
    val got = received.getValue("/json")
    assertEquals("POST", got.method)
    assertEquals(json, got.body)
    assertEquals("application/json; charset=UTF-8", got.header("Content-Type"))
    assertEquals(json.toByteArray().size.toString(), got.header("Content-Length"))

    val file = File(dir, "body.json").apply { writeText(json) }
    execute {
      withMethod("PUT")
      withUrl("$base/file")
      // No Content-Type is given for the file; only its body and length are checked.
      withFileToSend(file)
    }
    assertEquals(json, received.getValue("/file").body)
    assertEquals(file.length().toString(), received.getValue("/file").header("Content-Length"))

    execute {
      withMethod("POST")
      withUrl("$base/chunked")
      // Asking for chunked transfer drops Content-Length.
      withHeader("Transfer-Encoding", "chunked")
      withTextToSend(json)
    }
    assertEquals(json, received.getValue("/chunked").body)
    assertEquals("chunked", received.getValue("/chunked").header("Transfer-Encoding"))
    assertNull(received.getValue("/chunked").header("Content-Length"))
  }

  @Test
  fun `POST sends a multipart body with a file and a text part`(@TempDir dir: File) {
    val file = File(dir, "data.txt").apply { writeText("file content") }
    execute {
      withMethod("POST")
      withUrl("$base/upload")
      withHeader("Content-Type", "multipart/form-data; boundary=WebAppBoundary")
      withMultipartBody<Nothing>(null) { parts ->
        parts.addFormBodyPart(parts.createPartForFile("upload", "data.txt", file, RequestBuilder.ContentTypeInfo("text/plain", null, null)))
        parts.addFormBodyPart(parts.createPartForString("note", "hello", RequestBuilder.ContentTypeInfo(null, null, null)))
      }
    }

    val got = received.getValue("/upload")
    // The boundary is read back from the header actually sent rather than taken from the one
    // given.
    val boundary = got.header("Content-Type")!!.substringAfter("multipart/form-data; boundary=")
    assertTrue(got.body.startsWith("--$boundary\r\n"), got.header("Content-Type") + "\n" + got.body)
    assertContains(got.body, "name=\"upload\"; filename=\"data.txt\"")
    assertContains(got.body, "file content")
    assertContains(got.body, "name=\"note\"")
    assertContains(got.body, "hello")
  }

  @Test
  fun `a redirect is followed and its path recorded, or not followed when the config says so`() {
    val (_, followed) = execute {
      withMethod("POST")
      withUrl("$base/redirect")
      withTextToSend("x")
    }
    assertEquals(200, followed.statusLine.statusCode)
    assertEquals("ok /target", text(followed))
    assertEquals(listOf(URI("$base/target")), followed[HttpClientResponseProperty.RedirectionPath])
    // a 302 answer to a POST is followed with a GET
    assertEquals("GET", received.getValue("/target").method)

    // The first run left a /target entry; removing it lets assertNull show that no request reached
    // /target.
    received.remove("/target")
    val (_, notFollowed) = execute {
      withUrl("$base/redirect")
      // The first flag of HttpRequestConfig is false here, where the other tests pass true, and
      // the 302 itself comes back.
      withConfig(HttpRequestConfig(false, true, true))
    }
    assertEquals(302, notFollowed.statusLine.statusCode)
    assertNull(received["/target"])
  }

  @Test
  fun `cookies set by a response are sent with the next request to the same host unless expired or for another path`() {
    val (_, response) = execute { withUrl("$base/login") }

    assertEquals("ok /home", text(response))
    // Of the three cookies from /login only session reaches /home: old expired in 1970 and
    // elsewhere is scoped to /other.
    assertEquals("session=s1", received.getValue("/home").header("Cookie"))
  }

  @Test
  fun `user info of the URL becomes Basic credentials and the rest of the URL is kept`() {
    // The password itself holds a colon; the whole user:pa:ss text goes into the Basic header.
    execute { withUrl("http://user:pa:ss@127.0.0.1:${server.address.port}/auth?x=1") }

    val got = received.getValue("/auth")
    assertEquals("Basic " + Base64.getEncoder().encodeToString("user:pa:ss".toByteArray()), got.header("Authorization"))
    assertEquals("x=1", got.uri.rawQuery)
  }

  @Test
  fun `gzip and Brotli bodies are decoded`() {
    // Each body is decoded by its Content-Encoding header before it is read as text.
    assertEquals("zipped text", text(execute { withUrl("$base/gzip") }.second))
    assertEquals("brotli text", text(execute { withUrl("$base/brotli") }.second))
  }

  @Test
  fun `a text stream arrives as chunks ended by End, a binary body is downloaded whole`() {
    val stream = execute { withUrl("$base/events") }.second.body as CommonClientResponseBody.TextStream
    // Chunk boundaries are not fixed, so the chunks are joined before comparing; collection stops
    // at the first ConnectionClosed.
    val messages = runBlocking { stream.content.takeWhile { it !is CommonClientResponseBody.TextStream.Message.ConnectionClosed }.toList() }
    assertEquals("data: one\n\ndata: two\n\n",
                 messages.joinToString("") { (it as CommonClientResponseBody.TextStream.Message.Content.Chunk).value })
    // The flow is collected a second time, and its closing message must be End.
    assertEquals(CommonClientResponseBody.TextStream.Message.ConnectionClosed.End,
                 runBlocking { stream.content.first { it is CommonClientResponseBody.TextStream.Message.ConnectionClosed } })

    val binary = execute { withUrl("$base/binary") }.second.body as CommonClientResponseBody.Binary
    // declaredSize comes from the 3000-byte response; content is a deferred array and
    // bytesReceived a state that ends as Final holding the count.
    assertEquals(3000L, binary.declaredSize)
    val (content, bytesReceived) = binary.getContentDescriptor()
    assertEquals(3000, runBlocking { content.await() }.size)
    assertTrue(bytesReceived.value is CommonClientResponseBody.Binary.DownloadingStatus.Final)
    assertEquals(3000L, bytesReceived.value.value)
  }

  @Test
  fun `a response slower than the socket timeout fails the request`() {
    val e = assertFailsWith<InternalHttpRequestExecutionException> {
      execute {
        withUrl("$base/slow")
        // The server sleeps 1000 ms before answering, well past the 200 ms socket timeout.
        withConfig(HttpRequestConfig(true, true, true, socketTimeoutMs = 200))
      }
    }
    // The Netty read timeout must be the cause of the wrapping exception; its text is the failure
    // message.
    assertTrue(e.cause is ReadTimeoutException, e.cause.toString())
  }

  @Test
  fun `HTTP 2 is used when asked for, HTTP 1_1 otherwise`() {
    // A reactor-netty server on an ephemeral port speaking both cleartext HTTP/2 (h2c) and
    // HTTP/1.1, answering hello to every request.
    val h2cServer = reactor.netty.http.server.HttpServer.create().host("127.0.0.1").port(0)
      .protocol(HttpProtocol.H2C, HttpProtocol.HTTP11)
      .handle { _, response -> response.header("Content-Type", "text/plain").sendString(Mono.just("hello")) }
      .bindNow()
    try {
      val url = "http://127.0.0.1:${h2cServer.port()}/"
      // Both HTTP/2 modes end in HTTP/2 on this cleartext server; ProtocolUsed records what was
      // asked and what was used, and asked.name labels a failing round.
      for (asked in listOf(RequestBuilder.HttpProtocol.HTTP_2_PRIOR_KNOWLEDGE, RequestBuilder.HttpProtocol.HTTP_2)) {
        val (_, response) = execute {
          withUrl(url)
          withProtocol(asked)
        }
        assertEquals("hello", text(response))
        assertEquals("HTTP/2", response.statusLine.protocolVersion, asked.name)
        assertEquals(HttpProtocolUsage(asked, RequestBuilder.HttpProtocol.HTTP_2), response[HttpClientResponseProperty.ProtocolUsed])
      }
      // Without withProtocol the request goes over HTTP/1.1 and the asked protocol is recorded as
      // null.
      val (_, plain) = execute { withUrl(url) }
      assertEquals("HTTP/1.1", plain.statusLine.protocolVersion)
      assertEquals(HttpProtocolUsage(null, RequestBuilder.HttpProtocol.HTTP_11), plain[HttpClientResponseProperty.ProtocolUsed])
    }
    finally {
      h2cServer.disposeNow()
    }
  }

  @Test
  fun `https to a self-signed server works with an insecure SSL configuration and fails without`(@TempDir dir: File) {
    val keyStoreFile = File(dir, "server.p12")
    val keytool = File(System.getProperty("java.home"), "bin/keytool").path
    val process = ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                                 "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStoreFile.path,
                                 "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).start()
    // Exit code 0 is required; the tool's merged output is the failure message.
    assertEquals(0, process.waitFor(), process.inputStream.readBytes().decodeToString())
    val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply {
      init(KeyStore.getInstance("PKCS12").apply { keyStoreFile.inputStream().use { load(it, "secret".toCharArray()) } }, "secret".toCharArray())
    }.keyManagers
    val httpsServer = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
      // The server's TLS context presents that key; null trust managers and random source take the
      // defaults.
      httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) })
      createContext("/") { it.reply(200, "secure", "Content-Type" to "text/plain") }
      start()
    }
    try {
      val url = "https://127.0.0.1:${httpsServer.address.port}/"
      val (_, response) = execute {
        withUrl(url)
        // insecureSslConnection accepts the self-signed certificate; the next request, without it,
        // must fail with an SSLException cause.
        withSslConfiguration(SslConfiguration.Configured(null, null, insecureSslConnection = true))
      }
      assertEquals("secure", text(response))

      val e = assertFailsWith<InternalHttpRequestExecutionException> {
        execute {
          withUrl(url)
          withSslConfiguration(SslConfiguration.Configured(null, null))
        }
      }
      assertTrue(e.cause is SSLException, e.cause.toString())
    }
    finally {
      httpsServer.stop(0)
    }
  }

  @Test
  fun `a refused connection raises InternalHttpRequestExecutionException`() {
    // Binds an ephemeral loopback port and closes it at once, so nothing listens there when the
    // request is sent.
    val port = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }

    val e = assertFailsWith<InternalHttpRequestExecutionException> { execute { withUrl("http://127.0.0.1:$port/") } }
    // The exception carries the request it was raised for, with its URL as given.
    assertEquals("http://127.0.0.1:$port/", e.request.url)
  }
}
