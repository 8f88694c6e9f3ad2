package com.intellij.httpClient.http.request.run

import java.net.Proxy
import java.net.ProxySelector
import java.net.URI
import javax.net.ssl.KeyManager
import javax.net.ssl.X509TrustManager

/**
 * The environment of a plain run: the JVM's proxy selector and SSL defaults, fixed timeouts, no product version.
 * Without a user-interface thread, work handed to it runs at once.
 */
class HttpRequestExecutionHelperServiceImpl : HttpRequestExecutionHelperService {
  override fun invokeLater(action: () -> Unit) = action()

  override fun productVersion(): String = ""

  override fun getProxy(uri: URI): List<Proxy> = ProxySelector.getDefault()?.select(uri) ?: emptyList()

  override fun initProxy() {}

  override fun getDefaultSslConfiguration(): Pair<Array<KeyManager>?, X509TrustManager>? = null

  override fun getSocketTimeout(): Long = 60_000

  override fun getConnectionTimeout(): Int = 10_000
}
