// Stand-in for the host IDE's built-in server response helpers: only the members this code calls.
package org.jetbrains.io

import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.FullHttpResponse
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaders
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpUtil
import io.netty.handler.codec.http.HttpVersion

object Responses {
  @JvmStatic
  fun response(content: CharSequence): FullHttpResponse =
    DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.copiedBuffer(content, Charsets.UTF_8))

  /** Writes [response] with [extraHeaders], keeping the connection open when [request] asks for it. */
  @JvmStatic
  fun send(response: FullHttpResponse, channel: Channel, request: HttpRequest?, extraHeaders: HttpHeaders?) {
    if (extraHeaders != null) response.headers().add(extraHeaders)
    HttpUtil.setContentLength(response, response.content().readableBytes().toLong())
    val keepAlive = request != null && HttpUtil.isKeepAlive(request)
    if (keepAlive) response.headers().set(HttpHeaderNames.CONNECTION, "keep-alive")
    val future = channel.writeAndFlush(response)
    if (!keepAlive) future.addListener(ChannelFutureListener.CLOSE)
  }
}
