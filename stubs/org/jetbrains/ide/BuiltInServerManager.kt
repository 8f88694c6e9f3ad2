// Stand-in for the host IDE's built-in web server: a Netty server on the loopback address that hands each request to
// the registered httpRequestHandler extensions. The port comes from the system property "builtin.server.port"
// (0, the default, takes a free port). Its threads are daemons: the server lives as long as the host does.
package org.jetbrains.ide

import io.netty.bootstrap.ServerBootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioServerSocketChannel
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpObjectAggregator
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpServerCodec
import io.netty.handler.codec.http.QueryStringDecoder
import io.netty.util.concurrent.DefaultThreadFactory
import org.jetbrains.io.Responses
import java.net.InetAddress
import java.net.InetSocketAddress

class BuiltInServerManager private constructor() {
  private val group = NioEventLoopGroup(2, DefaultThreadFactory("builtInServer", true))
  /**
   * Port 0 takes a free port here, unlike the IDE's own server, which defaults to 63342.
   */
  private val channel: Channel by lazy {
    ServerBootstrap().group(group).channel(NioServerSocketChannel::class.java)
      .childHandler(object : ChannelInitializer<SocketChannel>() {
        override fun initChannel(ch: SocketChannel) {
          ch.pipeline().addLast(HttpServerCodec(), HttpObjectAggregator(16 * 1024 * 1024), Dispatcher())
        }
      })
      .bind(InetAddress.getLoopbackAddress(), Integer.getInteger("builtin.server.port", 0)).sync().channel()
  }

  val port: Int get() = (channel.localAddress() as InetSocketAddress).port

  fun waitForStart(): BuiltInServerManager = apply { channel }

  private class Dispatcher : SimpleChannelInboundHandler<FullHttpRequest>() {
    override fun channelRead0(context: ChannelHandlerContext, request: FullHttpRequest) {
      val decoder = QueryStringDecoder(request.uri())
      var refused = false
      for (handler in HttpRequestHandler.EP_NAME.extensionList) {
        if (!handler.isSupported(request)) continue
        if (!handler.isAccessible(request)) {
          refused = true
          continue
        }
        if (handler.process(decoder, request, context)) return
      }
      val status = if (refused) HttpResponseStatus.FORBIDDEN else HttpResponseStatus.NOT_FOUND
      Responses.send(Responses.response(status.reasonPhrase()).setStatus(status), context.channel(), request, null)
    }
  }

  companion object {
    private val manager by lazy { BuiltInServerManager() }

    @JvmStatic
    fun getInstance(): BuiltInServerManager = manager
  }
}
