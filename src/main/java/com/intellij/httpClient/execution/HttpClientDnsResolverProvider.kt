package com.intellij.httpClient.execution

import com.intellij.openapi.extensions.ExtensionPointName
import java.net.InetAddress

/**
 * Replaces the system's name resolution for the requests the client runs.
 */
interface HttpClientDnsResolverProvider {
  /** All addresses of a host name. */
  val dnsResolveFunction: (String) -> List<InetAddress>

  companion object {
    private val EP_NAME: ExtensionPointName<HttpClientDnsResolverProvider> =
      ExtensionPointName.create("com.intellij.httpClient.dnsResolverProvider")

    /** The first registered provider, or null for the system resolver. */
    @JvmStatic
    fun getInstance(): HttpClientDnsResolverProvider? = EP_NAME.extensionList.firstOrNull()
  }
}
