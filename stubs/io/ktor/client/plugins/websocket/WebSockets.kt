// Stand-in for the host IDE's HTTP client framework (WebSocket client sessions): only the members this code calls.
// A session is a real connection through Netty's WebSocket client codec: handshake, text frames, ping/pong, close.
package io.ktor.client.plugins.websocket

import io.ktor.client.HttpClient
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.statement.Headers
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatusCode
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.netty.bootstrap.Bootstrap
import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelFuture
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioSocketChannel
import io.netty.handler.codec.http.DefaultHttpHeaders
import io.netty.handler.codec.http.FullHttpResponse
import io.netty.handler.codec.http.HttpClientCodec
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpObjectAggregator
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator
import io.netty.handler.codec.http.websocketx.WebSocketVersion
import io.netty.handler.ssl.SslContextBuilder
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel as CoroutineChannel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.IOException
import java.net.URI
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object WebSockets

class HttpRequestBuilder {
  val headers = HeadersBuilder()
}

class HeadersBuilder {
  internal val entries = mutableListOf<Pair<String, String>>()

  fun append(name: String, value: String) {
    entries += name to value
  }
}

class ClientCall(val response: HttpResponse)

class DefaultClientWebSocketSession internal constructor(
  override val coroutineContext: CoroutineContext,
  val call: ClientCall,
  private val channel: Channel,
  private val frames: FrameHandler,
) : WebSocketSession {
  override val incoming: ReceiveChannel<Frame> get() = frames.incoming

  /** Completes with the server's close frame, or null when the connection ended without one. */
  val closeReason: Deferred<CloseReason?> get() = frames.closeReason

  override suspend fun send(frame: Frame) {
    when (frame) {
      is Frame.Text -> channel.writeAndFlush(TextWebSocketFrame(Unpooled.wrappedBuffer(frame.data))).awaitDone()
      is Frame.Close -> if (channel.isActive && frames.closeSent.compareAndSet(false, true)) {
        channel.writeAndFlush(CloseWebSocketFrame(frame.reason.code.toInt(), frame.reason.message)).awaitDone()
      }
      else if (!channel.isActive) frames.closeReason.complete(null)
    }
  }
}

/**
 * Opens a WebSocket connection to [urlString] (ws, wss, http or https), runs [block] with the session and closes the
 * connection when it returns. When the client expects success, a handshake answered with a 4xx status fails
 * with [ClientRequestException] and one answered with a 3xx or 5xx status with [ResponseException]; another status
 * than 101, or a refused or broken connection, fails with an [IOException].
 */
suspend fun HttpClient.webSocket(
  urlString: String,
  request: HttpRequestBuilder.() -> Unit = {},
  block: suspend DefaultClientWebSocketSession.() -> Unit,
) {
  val uri = URI(urlString)
  val secure = uri.scheme.equals("wss", true) || uri.scheme.equals("https", true)
  val port = if (uri.port != -1) uri.port else if (secure) 443 else 80
  val headers = DefaultHttpHeaders()
  HttpRequestBuilder().apply(request).headers.entries.forEach { (name, value) -> headers.add(name, value) }
  val wsUri = URI(if (secure) "wss" else "ws", uri.rawUserInfo, uri.host, port, uri.rawPath, uri.rawQuery, null)
  val frames = FrameHandler(WebSocketClientHandshakerFactory.newHandshaker(wsUri, WebSocketVersion.V13, null, true, headers, 1 shl 20),
                            config.expectSuccess)
  val sslContext = if (secure) SslContextBuilder.forClient().build() else null
  val channel = Bootstrap().group(eventLoop).channel(NioSocketChannel::class.java).handler(object : ChannelInitializer<SocketChannel>() {
    override fun initChannel(ch: SocketChannel) {
      sslContext?.let { ch.pipeline().addLast(it.newHandler(ch.alloc(), uri.host, port)) }
      ch.pipeline().addLast(HttpClientCodec(), HttpObjectAggregator(1 shl 20), WebSocketFrameAggregator(1 shl 20), frames)
    }
  }).connect(uri.host, port).also { it.awaitDone() }.channel()
  val response = try {
    frames.handshake.await()
  }
  catch (e: Throwable) {
    channel.close()
    throw e
  }
  coroutineScope {
    val sessionJob = Job(coroutineContext[Job])
    try {
      DefaultClientWebSocketSession(coroutineContext + sessionJob, ClientCall(response), channel, frames).block()
    }
    finally {
      sessionJob.cancel()
      // When the block returns, the connection is closed here without a close frame unless the
      // block sent one, unlike Ktor's webSocket, which closes the session with a normal close
      // frame.
      channel.close()
    }
  }
}

private suspend fun ChannelFuture.awaitDone(): Unit = suspendCancellableCoroutine { continuation ->
  addListener(ChannelFutureListener { future ->
    if (future.isSuccess) continuation.resume(Unit) else continuation.resumeWithException(future.cause())
  })
}

internal class FrameHandler(private val handshaker: WebSocketClientHandshaker, private val expectSuccess: Boolean)
  : SimpleChannelInboundHandler<Any>() {
  val handshake = CompletableDeferred<HttpResponse>()
  val incoming = CoroutineChannel<Frame>(CoroutineChannel.UNLIMITED)
  val closeReason = CompletableDeferred<CloseReason?>()
  val closeSent = AtomicBoolean(false)

  override fun channelActive(ctx: ChannelHandlerContext) {
    handshaker.handshake(ctx.channel())
    ctx.fireChannelActive()
  }

  override fun channelRead0(ctx: ChannelHandlerContext, msg: Any) {
    // Binary and pong frames match no branch here and are dropped, unlike Ktor, which delivers
    // binary frames to incoming.
    when (msg) {
      is FullHttpResponse -> {
        val headers = msg.headers().names().associateWith { msg.headers().getAll(it) }
        val response = HttpResponse(HttpStatusCode(msg.status().code(), msg.status().reasonPhrase()), Headers(headers),
                                    msg.content().toString(Charsets.UTF_8))
        if (msg.status().code() != 101) {
          handshake.completeExceptionally(when {
            !expectSuccess || msg.status().code() < 300 -> IOException("WebSocket handshake answered ${msg.status()}")
            // A 5xx answer fails with a plain ResponseException in this stub, unlike Ktor, whose
            // default validation throws ServerResponseException for it.
            msg.status().code() in 400..499 -> ClientRequestException(response)
            else -> ResponseException(response)
          })
          ctx.close()
          return
        }
        // The sub-protocol the request asked for is not checked against the answer.
        msg.headers().remove(HttpHeaderNames.SEC_WEBSOCKET_PROTOCOL)
        try {
          handshaker.finishHandshake(ctx.channel(), msg)
          handshake.complete(response)
        }
        catch (e: Exception) {
          handshake.completeExceptionally(IOException(e.message, e))
          ctx.close()
        }
      }
      is TextWebSocketFrame -> incoming.trySend(Frame.Text(msg.text()))
      is PingWebSocketFrame -> ctx.writeAndFlush(PongWebSocketFrame(msg.content().retain()))
      is CloseWebSocketFrame -> {
        val code = msg.statusCode().takeIf { it > 0 } ?: CloseReason.Codes.NORMAL.code.toInt()
        closeReason.complete(CloseReason(code.toShort(), msg.reasonText().orEmpty()))
        if (closeSent.compareAndSet(false, true)) {
          ctx.writeAndFlush(CloseWebSocketFrame(code, msg.reasonText())).addListener(ChannelFutureListener.CLOSE)
        }
        else ctx.close()
      }
    }
  }

  override fun channelInactive(ctx: ChannelHandlerContext) {
    handshake.completeExceptionally(IOException("Connection closed before the WebSocket handshake ended"))
    incoming.close()
    closeReason.complete(null)
  }

  @Suppress("OVERRIDE_DEPRECATION")
  override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
    handshake.completeExceptionally(cause)
    incoming.close(cause)
    ctx.close()
  }
}
