/*
 * Builds a Reactor Netty HttpClient for a single request by layering protocol setup, DNS
 * resolution, the shared event loop, proxy, TLS and timeouts onto an immutable client, where each
 * step returns a new configured instance. A doOnRequest hook installs two pipeline handlers, each
 * only once per channel. The inbound one records the negotiated protocol and raw response headers
 * into a RawResponseInfoHolder and may rewrite a 302 to a 303. The outbound one strips a zero
 * Content-Length header from GET, HEAD and TRACE requests. Each request's Reactor context must
 * carry a RawResponseInfoHolder and a RedirectionChecker.
 */
package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.codeWithMe.ClientId
import com.intellij.httpClient.execution.HttpClientDnsResolverProvider
import com.intellij.httpClient.execution.HttpRequestConfig
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.impl.HttpRequestHandlerUtil
import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.httpClient.http.request.HttpClientEventLoopHolder
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger

import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import io.netty.channel.ChannelOption
import io.netty.channel.ChannelOutboundHandlerAdapter
import io.netty.channel.ChannelPromise
import io.netty.handler.codec.http.DefaultHttpRequest
import io.netty.handler.codec.http.HttpClientUpgradeHandler
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http2.Http2StreamChannel
import io.netty.handler.ssl.SslContextBuilder
import io.netty.resolver.DefaultAddressResolverGroup
import io.netty.resolver.NoopAddressResolverGroup

import java.net.Authenticator
import java.net.InetSocketAddress
import java.net.PasswordAuthentication
import java.net.Proxy
import java.net.URL
import java.time.Duration

import javax.net.ssl.SNIHostName
import javax.net.ssl.TrustManager

import reactor.netty.Connection
import reactor.netty.http.client.HttpClient
import reactor.netty.http.client.HttpClientRequest
import reactor.netty.resources.ConnectionProvider
import reactor.netty.tcp.SslProvider
import reactor.netty.transport.ProxyProvider

/**
 * HttpVersion has no built-in HTTP/2 constant, so this custom version tags HTTP/2 responses, and
 * normalizedProtocolPresentation turns it back into a display string.
 */
private val HTTP_2: HttpVersion = HttpVersion.valueOf("HTTP/2.0")

/**
 * Handler names double as markers: the hook checks the pipeline for them so a reused connection
 * never gets a second copy.
 */
private const val HTTP_CLIENT_RESPONSE_LISTENER: String = "IntelliJHttpClientResponseListener"
private const val HTTP_CLIENT_REQUEST_CLEANER: String = "IntelliJHttpClientRequestCleaner"

internal val METHODS_FOR_CONTENT_LENGTH_CHECK: Set<String> = setOf("GET", "HEAD", "TRACE")

internal fun createReactorNettyClient(request: RestClientRequest, url: URL): HttpClient {
  val protocolsConfigurator = NettyProtocolConfigurator(url.protocol == "https", request.protocol)
  // The pool allows a single connection and retries are off, so each send happens once on one
  // channel.
  var client: HttpClient = HttpClient.create(ConnectionProvider.builder("IJ HTTP Client").maxConnections(1).build())
    .disableRetry(true)

  // Compression adds the decompressor handler that the response listener below is inserted in
  // front of by name.
  client = protocolsConfigurator.configureProtocols(client)
    .compress(true)

  client = configureDefaultResolver(client)

  // A missing event loop holder is fatal; the message includes class loader and client id to help
  // trace service lookup failures.
  val service = ApplicationManager.getApplication().getService(HttpClientEventLoopHolder::class.java)
                ?: throw RuntimeException("Cannot find service ${HttpClientEventLoopHolder::class.java.name} (classloader=${HttpClientEventLoopHolder::class.java.classLoader}, client=${ClientId.currentOrNull})")

  client = client.runOn(service.eventLoop)

  client = configureProxy(client, url)

  val sslConfiguration = request.sslConfiguration
  val host = url.host
  client = configureSsl(client, protocolsConfigurator, sslConfiguration, host)

  val config = request.config
  client = configureTimeouts(client, config)

  client = client
    .doOnResponseError { _, th ->
      val instance = Logger.getInstance(HttpRequestHandlerV2::class.java)
      instance.error(th)
    }
    .doOnRequest { httpClientRequest: HttpClientRequest, con: Connection ->
      val rawResponseInfoHolder = httpClientRequest.currentContextView().get<RawResponseInfoHolder>(RawResponseInfoHolder.Key)
      val redirectionChecker = httpClientRequest.currentContextView().get<RedirectionChecker>(RedirectionChecker.Key)
      val method = httpClientRequest.method().name()

      // A stream channel means HTTP/2 was chosen at connect time, with no upgrade event to
      // observe.
      if (con.channel() is Http2StreamChannel) {
        rawResponseInfoHolder.protocol = HTTP_2
      }
      // Netty rejects duplicate handler names, hence the presence check before adding.
      if (!con.channel().pipeline().names().contains(HTTP_CLIENT_RESPONSE_LISTENER)) {
        con.channel().pipeline().addBefore("reactor.left.httpDecompressor", HTTP_CLIENT_RESPONSE_LISTENER, object : ChannelInboundHandlerAdapter() {
          override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
            if (msg is HttpResponse) {
              // fix redirection : method might be GET for POST initial call
              if (msg.status().code() == 302 && RedirectionChecker.laxRedirectionMethods.contains(method) && redirectionChecker.redirectAvailable()) {
                msg.setStatus(HttpResponseStatus.valueOf(303))
              }
              // Headers are captured ahead of the decompressor, so they are recorded as received
              // on the wire.
              rawResponseInfoHolder.headers = msg.headers().entries()
            }
            // Every message is passed on unchanged apart from the possible status rewrite.
            ctx.fireChannelRead(msg)
          }

          override fun userEventTriggered(ctx: ChannelHandlerContext, evt: Any) {
            // Covers cleartext upgrade: once the upgrade succeeds, later reads are HTTP/2 even
            // though the request started as HTTP/1.1.
            if (evt === HttpClientUpgradeHandler.UpgradeEvent.UPGRADE_SUCCESSFUL) {
              rawResponseInfoHolder.protocol = HTTP_2
            }
            super.userEventTriggered(ctx, evt)
          }
        })
      }
      if (!con.channel().pipeline().names().contains(HTTP_CLIENT_REQUEST_CLEANER)) {
        con.channel().pipeline().addLast(HTTP_CLIENT_REQUEST_CLEANER, object : ChannelOutboundHandlerAdapter() {
          override fun write(ctx: ChannelHandlerContext, msg: Any, promise: ChannelPromise) {
            // Only an exact "0" value is removed; a non-zero Content-Length on these methods is
            // sent as is.
            if (msg is DefaultHttpRequest
                && METHODS_FOR_CONTENT_LENGTH_CHECK.contains(msg.method().name())
                && msg.headers().get(HttpHeaderNames.CONTENT_LENGTH) == "0"
            ) {
              // Requests with method GET, HEAD or TRACE carry no body, so an empty Content-Length header is dropped.
              msg.headers().remove(HttpHeaderNames.CONTENT_LENGTH)
              // Records for tests that the header was removed.
              HttpClientContentLengthHeaderCleanedTestMark.hit()
            }
            super.write(ctx, msg, promise)
          }
        })
      }
    }

  return client
}

private fun configureProxy(client: HttpClient, url: URL): HttpClient {
  val uri = url.toURI()
  val executionHelperService: HttpRequestExecutionHelperService? = HttpRequestExecutionHelperService.getInstance()
  // With no helper service the list is empty and the client stays direct.
  val proxies = executionHelperService?.getProxy(uri) ?: emptyList()
  // Only the first proxy offered for the URI is used.
  val proxy = proxies.firstOrNull() ?: return client
  if (proxy == Proxy.NO_PROXY) {
    return client
  }

  val proxyTransportType = when (proxy.type()) {
    Proxy.Type.HTTP -> {
      ProxyProvider.Proxy.HTTP
    }
    Proxy.Type.SOCKS -> {
      ProxyProvider.Proxy.SOCKS5
    }
    Proxy.Type.DIRECT -> {
      return client
    }
  }

  // Assumes the proxy address is an InetSocketAddress; the cast fails otherwise.
  val proxyAddress = proxy.address() as InetSocketAddress
  val passwordAuthentication: PasswordAuthentication?
  executionHelperService?.initProxy()
  if (proxyTransportType == ProxyProvider.Proxy.SOCKS5) {
    // SOCKS5 prompts pass the resolved proxy address; the HTTP branch passes the target URL and
    // marks the request as a PROXY prompt instead.
    passwordAuthentication = Authenticator.requestPasswordAuthentication(
      proxyAddress.getHostString(), proxyAddress.getAddress(),
      proxyAddress.getPort(), "SOCKS5",
      "SOCKS authentication", null
    )
  }
  else {
    passwordAuthentication = Authenticator.requestPasswordAuthentication(proxyAddress.getHostString(), null,
                                                                         proxyAddress.getPort(), "http",
                                                                         "Authentication for http proxy", null, url,
                                                                         Authenticator.RequestorType.PROXY)
  }

  // The NoopAddressResolverGroup set after this replaces the resolver chosen earlier, so the
  // target host name goes unresolved to the proxy.
  return client.proxy { spec: ProxyProvider.TypeSpec ->
    spec.type(proxyTransportType)
      .address(proxyAddress)
      .let {
        // Without credentials the proxy is used anonymously.
        if (passwordAuthentication != null) {
          val builder = it.username(passwordAuthentication.userName)
          // The supplier builds the password string from the char array each time it is asked.
          builder.password {
            String(passwordAuthentication.password)
          }
        }
      }
  }.resolver(NoopAddressResolverGroup.INSTANCE)
}

private fun configureSsl(
  client: HttpClient,
  protocols: NettyProtocolConfigurator,
  sslConfiguration: SslConfiguration?,
  host: String,
): HttpClient {
  // Plain http gets no TLS setup at all.
  if (!protocols.isSecure) {
    return client
  }
  val executionHelperService: HttpRequestExecutionHelperService? = HttpRequestExecutionHelperService.getInstance()
  if (sslConfiguration == null) {
    val defaultSslConfiguration = executionHelperService?.getDefaultSslConfiguration()
    if (defaultSslConfiguration != null) {
      // Fallback when the request has no TLS settings: JDK provider, the default trust manager,
      // and only the first default key manager if any exists.
      return client.secure { spec: SslProvider.SslContextSpec ->
        spec.sslContext(protocols.getSslContextSpec().configure { builder: SslContextBuilder ->
          builder.sslProvider(io.netty.handler.ssl.SslProvider.JDK)
            .trustManager(defaultSslConfiguration.second as (TrustManager))
          defaultSslConfiguration.first?.let {
            val keyManager = it.firstOrNull()
            if (keyManager != null) {
              builder.keyManager(keyManager)
            }
          }
        })
      }
    }
    // No default configuration either, so Reactor Netty's own TLS defaults apply.
    return client
  }
  // applyTo yields a key manager and trust manager pair; a null part leaves that side of the
  // builder at its default.
  val (keyManager, trustManager) = sslConfiguration.applyTo(NettySslConfigurationTarget())
  return client.secure { spec: SslProvider.SslContextSpec ->

    val builder = spec.sslContext(protocols.getSslContextSpec().configure { ctx: SslContextBuilder ->
      ctx.sslProvider(io.netty.handler.ssl.SslProvider.JDK)
      keyManager?.let {
        ctx.keyManager(keyManager)
      }
      trustManager?.let {
        ctx.trustManager(trustManager)
      }
    })
    if (HttpRequestHandlerUtil.isLocalhost(host)) {
      // Localhost targets get the host set explicitly as SNI server name.
      builder.serverNames(SNIHostName(host))
    }
  }
}

private fun configureDefaultResolver(client: HttpClient): HttpClient {
  val resolverProvider = HttpClientDnsResolverProvider.getInstance()
  // Without a DNS provider the standard JDK-based resolver group is used.
  if (resolverProvider == null) {
    return client.resolver(DefaultAddressResolverGroup.INSTANCE)
  }
  else {
    return client.resolver(CustomizedDnsResolverNettyGroup(resolverProvider.dnsResolveFunction))
  }

}


private fun configureTimeouts(client: HttpClient, config: HttpRequestConfig): HttpClient {
  val executionHelperService = HttpRequestExecutionHelperService.getInstance()
  var client = client
  // Without the helper service neither timeout is set, even if the request config specifies them.
  if (executionHelperService != null) {

    // Per-request values win over service defaults; the socket timeout becomes the response
    // timeout, e.g. 30000 gives 30 seconds.
    val socketTimeout = config.socketTimeoutMs?.toLong() ?: executionHelperService.getSocketTimeout()
    client = client.responseTimeout(Duration.ofMillis(socketTimeout))

    val connectionTimeoutMs = config.connectionTimeoutMs ?: executionHelperService.getConnectionTimeout()
    // Connect timeout is applied as a channel option in milliseconds.
    client = client.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectionTimeoutMs)
  }
  return client
}

internal fun normalizedProtocolPresentation(protocol: HttpVersion): String {
  // HTTP_2 renders as "HTTP/2"; any other version uses its own text, e.g. "HTTP/1.1".
  return if (protocol == HTTP_2) "HTTP/2" else protocol.toString()
}
