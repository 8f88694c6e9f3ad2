/*
 * Chooses which HTTP versions a Reactor Netty client negotiates, based on whether the connection
 * is secure and on an optional requested protocol, and supplies a matching TLS context spec.
 * configureProtocols maps each case to a protocol list and applies the shared HTTP/2 tuning in
 * every branch that includes H2 or H2C. getSslContextSpec may only be called for secure
 * connections.
 */
package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.converters.RequestBuilder.HttpProtocol.HTTP_11
import com.intellij.httpClient.converters.RequestBuilder.HttpProtocol.HTTP_2
import com.intellij.httpClient.converters.RequestBuilder.HttpProtocol.HTTP_2_PRIOR_KNOWLEDGE

import io.netty.channel.ChannelOption
import io.netty.channel.FixedRecvByteBufAllocator

import reactor.netty.http.Http11SslContextSpec
import reactor.netty.http.Http2SslContextSpec
import reactor.netty.http.HttpProtocol.H2
import reactor.netty.http.HttpProtocol.H2C
import reactor.netty.http.HttpProtocol.HTTP11
import reactor.netty.http.client.HttpClient
import reactor.netty.tcp.AbstractProtocolSslContextSpec

internal class NettyProtocolConfigurator(
    val isSecure: Boolean,
    private val explicitProtocol: RequestBuilder.HttpProtocol?
) {
    fun configureProtocols(client: HttpClient): HttpClient {
        return when(explicitProtocol) {
            // With no requested protocol, secure connections offer H2 with HTTP/1.1 as fallback,
            // while plain connections use HTTP/1.1 only.
            null -> {
                if (isSecure) {
                    client.protocol(H2, HTTP11).customizedHttp2Settings()
                } else {
                    client.protocol(HTTP11)
                }
            }
            HTTP_11 -> {
                client.protocol(HTTP11)
            }
            HTTP_2 -> {
                if (isSecure) {
                    client.protocol(H2, HTTP11).customizedHttp2Settings()
                } else {
                    // We must fall back to HTTP/1.1 for insecure protocols
                    client.protocol(H2C, HTTP11).customizedHttp2Settings()
                }
            }
            // Prior knowledge lists HTTP/2 alone, so HTTP/1.1 is not offered as a fallback.
            HTTP_2_PRIOR_KNOWLEDGE -> {
                if (isSecure) {
                    client
                        .protocol(H2)
                        .customizedHttp2Settings()
                } else {
                    client
                        .protocol(H2C)
                        .customizedHttp2Settings()
                }
            }
        }
    }

    fun getSslContextSpec(): AbstractProtocolSslContextSpec<*> {
        // check throws IllegalStateException when isSecure is false.
        check(isSecure)

        // Only an explicit HTTP/1.1 request gets the HTTP/1.1 spec; null and both HTTP/2 modes get
        // the HTTP/2 spec, which matches the H2-first list used for secure connections.
        return if (explicitProtocol == HTTP_11) {
            Http11SslContextSpec.forClient()
        } else {
            Http2SslContextSpec.forClient()
        }
    }

    /**
     * Allows one concurrent stream and sets the max frame size, initial window and fixed receive
     * buffer all to 1024 * 1024 = 1,048,576 bytes.
     */
    private fun HttpClient.customizedHttp2Settings(): HttpClient {
        return this
            .http2Settings {
                it.maxConcurrentStreams(1).maxFrameSize(1024 * 1024).initialWindowSize(1024 * 1024)
            }
            .option(
                ChannelOption.RCVBUF_ALLOCATOR,
                FixedRecvByteBufAllocator(1024 * 1024)
            )
    }
}
