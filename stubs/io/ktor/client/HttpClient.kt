// Stand-in for the host IDE's HTTP client framework (client object and its configuration): only the members this code calls.
// The client owns one Netty event loop, on which its WebSocket sessions run.
package io.ktor.client

import io.ktor.client.engine.cio.CIO
import io.netty.channel.nio.NioEventLoopGroup
import java.io.Closeable

/**
 * Ignores the engine: sessions run on Netty here, unlike Ktor, where the engine is the one passed
 * in.
 */
class HttpClient(@Suppress("UNUSED_PARAMETER") engine: CIO, block: HttpClientConfig.() -> Unit = {}) : Closeable {
  internal val config = HttpClientConfig().apply(block)
  internal val eventLoop by lazy { NioEventLoopGroup(1) }

  override fun close() {
    eventLoop.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS)
  }
}

class HttpClientConfig {
  /** Whether a handshake answered with an HTTP error status throws [io.ktor.client.plugins.ClientRequestException]. */
  var expectSuccess: Boolean = false

  /** Plugins need no setup here: WebSocket support is always on. */
  fun install(@Suppress("UNUSED_PARAMETER") plugin: Any) {}
}
