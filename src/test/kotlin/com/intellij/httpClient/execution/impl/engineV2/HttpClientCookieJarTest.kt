/*
 * Checks the cookie jar built from a request's cookies: which cookies it picks for a URL, in what
 * order, and which replaced cookies it reports as updated. Each test builds the jar from a fresh
 * request through the helpers below and reads back only names, or names with values.
 */
package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.execution.RestClientRequest
import org.junit.jupiter.api.Test
import java.net.URL
import kotlin.test.assertEquals

class HttpClientCookieJarTest {
  /**
   * The value is always "v", so cookies made here differ only by name, domain, path or date, and
   * -1 is the default date.
   */
  private fun cookie(name: String, domain: String?, path: String? = "/", date: Long = -1) =
    RestClientRequest.Biscuit(name, "v", domain, path, date)

  private fun jar(vararg cookies: RestClientRequest.Biscuit) =
    HttpClientCookieJar.fromRequest(RestClientRequest().apply { url = "http://example.com/"; cookies.forEach(::addBiscuit) })

  private fun HttpClientCookieJar.names(url: String) = selectCookiesFor(URL(url)).map { it.name }

  @Test
  fun `cookies are selected by domain, path and expiry, longer paths first`() {
    val jar = jar(
      cookie("root", ".example.com"),
      cookie("api", "example.com", "/api/"),
      cookie("other", "other.com"),
      cookie("partial", "ample.com"),
      cookie("expired", "example.com", date = 1),
      cookie("later", "example.com", date = System.currentTimeMillis() + 60_000),
      cookie("suffix", "com"),
      cookie("local", "box.local"),
      cookie("loopback", "localhost"),
    )

    assertEquals(listOf("api", "later", "root"), jar.names("http://www.example.com/api/v1"))
    // /apiv1 does not fall under the path /api/, so only the root-path cookies match.
    assertEquals(listOf("later", "root"), jar.names("http://example.com/apiv1"))
    assertEquals(listOf("local"), jar.names("http://box.local/"))
    assertEquals(listOf("loopback"), jar.names("http://127.0.0.1:8080/"))
  }

  @Test
  fun `a cookie replaced in the jar is reported as updated, an unchanged one is not`() {
    val jar = jar(cookie("a", "example.com"), cookie("b", "example.com"))
    jar.addCookie(RestClientRequest.Biscuit("a", "new", "example.com", "/", -1))
    jar.addCookie(cookie("b", "example.com"))

    assertEquals(listOf("a" to "new"), jar.filterUpdatedCookies().map { it.name to it.value })
  }
}
