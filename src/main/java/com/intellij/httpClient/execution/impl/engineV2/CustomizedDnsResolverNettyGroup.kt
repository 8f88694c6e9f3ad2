/*
 * Lets Netty resolve host names through a supplied function. Each executor gets its own resolver,
 * which calls the function and completes the Netty promise with either its result or its failure.
 */
package com.intellij.httpClient.execution.impl.engineV2

import io.netty.resolver.AddressResolver
import io.netty.resolver.AddressResolverGroup
import io.netty.resolver.InetNameResolver
import io.netty.util.concurrent.EventExecutor
import io.netty.util.concurrent.Promise
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.UnknownHostException

/**
 * Resolves host names with [resolveFunction] instead of the system resolver.
 */
internal class CustomizedDnsResolverNettyGroup(private val resolveFunction: (String) -> List<InetAddress>) : AddressResolverGroup<InetSocketAddress>() {
  override fun newResolver(executor: EventExecutor): AddressResolver<InetSocketAddress> =
    object : InetNameResolver(executor) {
      override fun doResolve(inetHost: String, promise: Promise<InetAddress>) {
        // An empty result fails with UnknownHostException. Any exception thrown by the function
        // also fails the promise instead of escaping.
        runCatching { resolveFunction(inetHost).firstOrNull() ?: throw UnknownHostException(inetHost) }
          .fold({ promise.setSuccess(it) }, { promise.setFailure(it) })
      }

      override fun doResolveAll(inetHost: String, promise: Promise<List<InetAddress>>) {
        // All addresses are passed on in the order the function returned them.
        runCatching { resolveFunction(inetHost).ifEmpty { throw UnknownHostException(inetHost) } }
          .fold({ promise.setSuccess(it) }, { promise.setFailure(it) })
      }
    }.asAddressResolver()
}
