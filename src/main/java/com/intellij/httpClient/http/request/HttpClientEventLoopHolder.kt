package com.intellij.httpClient.http.request

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import io.netty.channel.EventLoopGroup
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.util.concurrent.DefaultThreadFactory

/**
 * The one event loop all requests of the client run on, shut down with the application.
 */
@Service
class HttpClientEventLoopHolder : Disposable {
  /**
   * 0 threads lets Netty choose its default count. The threads are daemons, so they never keep the
   * JVM alive on exit.
   */
  val eventLoop: EventLoopGroup = NioEventLoopGroup(0, DefaultThreadFactory("http-client-event-loop", true))

  override fun dispose() {
    eventLoop.shutdownGracefully()
  }
}
