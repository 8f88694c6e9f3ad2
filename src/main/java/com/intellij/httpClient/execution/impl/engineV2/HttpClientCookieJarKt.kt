@file:JvmName("HttpClientCookieJarKt")

package com.intellij.httpClient.execution.impl.engineV2

import com.google.common.net.InetAddresses
import com.google.common.net.InternetDomainName
import com.intellij.httpClient.execution.RestClientRequest
import java.net.URL
import java.time.Instant
import java.util.Locale

/**
 * Compared against the cookie host from its first dot onward. For example, "dev.local" gives
 * ".local", which is in the set.
 */
private val localDomains = setOf(".localhost.", ".localhost", ".test.", ".local.", ".local", ".localdomain")

internal fun RestClientRequest.Biscuit.isExpired(): Boolean {
  // A date of -1 means the cookie has no expiry, so it never expires.
  if (date == -1L) return false

  val biscuitExpirationDate = Instant.ofEpochMilli(date)
  return biscuitExpirationDate < Instant.now()
}

internal fun RestClientRequest.Biscuit.pathMatches(url: URL): Boolean {
  val urlPath = url.path
  val maybePath = path

  // A trailing slash is trimmed unless the path is just "/", and a null path becomes "/". For
  // example, "/api/" becomes "/api", so "/api/v1" matches but "/apiv1" does not.
  val cookiePath = maybePath?.let {
    if (it.length > 1) {
      it.removeSuffix("/")
    }
    else it
  } ?: "/"

  if (urlPath.startsWith(cookiePath)) {
    if (cookiePath == "/") return true
    if (urlPath.length == cookiePath.length) return true
    if (urlPath[cookiePath.length] == '/') return true
  }
  return false
}

internal fun RestClientRequest.Biscuit.hostMatches(url: URL): Boolean {
  val urlHost = url.host
  // Only the cookie side is lowercased and stripped of a leading dot. The URL host is compared as
  // given.
  val cookieHostOrNull = domain?.removePrefix(".")?.lowercase(Locale.ROOT)

  if (cookieHostOrNull == null) return false

  if (urlHost == cookieHostOrNull) return true

  if (isIpAwareLocalhost(urlHost) && isIpAwareLocalhost(cookieHostOrNull)) return true
  if (
    InetAddresses.isInetAddress(urlHost) ||
    InetAddresses.isInetAddress(cookieHostOrNull)
  ) {
    return false
  }

  val firstDot = cookieHostOrNull.indexOf('.').takeIf { it >= 0 }
  val isLocalDomain = firstDot != null && cookieHostOrNull.substring(firstDot) in localDomains

  if (
    !isLocalDomain &&
    InternetDomainName.from(cookieHostOrNull).isPublicSuffix()
  ) {
    return false
  }

  // For example, cookie host "example.com" and URL host "api.example.com" differ by 4 characters
  // and the character at index 3 is '.', so they match. With "badexample.com" the difference is 3
  // and index 2 is 'd', so they do not.
  return urlHost.endsWith(cookieHostOrNull) && (urlHost.length - cookieHostOrNull.length).let {
    // domain is the same, that is fine
    it == 0 ||
    // checking the dot, otherwise it might be trying a partial domain
    it > 1 && urlHost[it - 1] == '.'
  }
}

private fun isIpAwareLocalhost(host: String) = host == "127.0.0.1" || host == "localhost"
