// Stand-in for the host IDE's built-in server WebSocket support: only the members this code calls.
// A handler upgrades the connection and hands each text frame to its MessageServer.
package org.jetbrains.io.webSocket

import io.netty.buffer.ByteBuf
import io.netty.buffer.ByteBufAllocator
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaderValues
import io.netty.handler.codec.http.QueryStringDecoder
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame
import io.netty.handler.codec.http.websocketx.WebSocketFrame
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.MessageServer

class WebSocketClient(channel: Channel) : Client(channel) {
  val byteBufAllocator: ByteBufAllocator get() = channel.alloc()

  fun send(message: ByteBuf) {
    channel.writeAndFlush(TextWebSocketFrame(message))
  }

  fun disconnect(frame: CloseWebSocketFrame) {
    channel.writeAndFlush(frame).addListener(ChannelFutureListener.CLOSE)
  }
}

abstract class WebSocketHandshakeHandler : HttpRequestHandler() {
  override fun isSupported(request: FullHttpRequest): Boolean =
    request.headers().containsValue(HttpHeaderNames.UPGRADE, HttpHeaderValues.WEBSOCKET, true)

  abstract fun getMessageServer(): MessageServer

  abstract fun disconnected(client: Client)

  override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean {
    val location = "ws://" + request.headers().get(HttpHeaderNames.HOST) + urlDecoder.path()
    val handshaker = WebSocketServerHandshakerFactory(location, null, true).newHandshaker(request)
    if (handshaker == null) {
      WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(context.channel())
      return true
    }
    val channel = context.channel()
    val client = WebSocketClient(channel)
    val messageServer = getMessageServer()
    handshaker.handshake(channel, request).addListener {
      if (it.isSuccess) {
        channel.pipeline().addLast(object : SimpleChannelInboundHandler<WebSocketFrame>() {
          override fun channelRead0(ctx: ChannelHandlerContext, frame: WebSocketFrame) {
            when (frame) {
              is TextWebSocketFrame -> messageServer.messageReceived(client, frame.text())
              is PingWebSocketFrame -> ctx.writeAndFlush(PongWebSocketFrame(frame.content().retain()))
              is CloseWebSocketFrame -> handshaker.close(ctx.channel(), frame.retain())
              else -> {}
            }
          }

          override fun channelInactive(ctx: ChannelHandlerContext) {
            disconnected(client)
          }
        })
      }
    }
    return true
  }
}
