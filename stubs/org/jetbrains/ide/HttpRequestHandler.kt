// Stand-in for the host IDE's built-in web server handler contract: only the members this code calls.
package org.jetbrains.ide

import com.intellij.openapi.extensions.ExtensionPointName
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.QueryStringDecoder

abstract class HttpRequestHandler {
  open fun isSupported(request: FullHttpRequest): Boolean =
    request.method() == HttpMethod.GET || request.method() == HttpMethod.HEAD

  /** The server listens on the loopback address only, so every request that reaches it is local. */
  open fun isAccessible(request: HttpRequest): Boolean = true

  abstract fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<HttpRequestHandler> = ExtensionPointName("com.intellij.httpRequestHandler")
  }
}
