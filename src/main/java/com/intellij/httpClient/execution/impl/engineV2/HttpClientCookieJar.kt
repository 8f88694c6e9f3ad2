/*
 * Holds the cookies of one request in a set ordered by an identity comparator, where a newly added
 * cookie replaces any existing one with the same identity. selectCookiesFor picks the cookies that
 * apply to a URL. filterUpdatedCookies compares the jar with the request's original biscuits and
 * reports cookies that were added or changed, plus dropped ones marked as expired.
 */
package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.impl.HttpRequestHandlerHelper
import java.net.URL
import java.time.Instant
import java.util.TreeSet

class HttpClientCookieJar
private constructor(private val request: RestClientRequest, cookies: List<RestClientRequest.Biscuit>)
{
  private val cookies: TreeSet<RestClientRequest.Biscuit>

  init {
    // Cookies that compare equal under CookieIdentityComparator take only one slot, so any
    // duplicates in the input collapse to the first one added.
    this.cookies = TreeSet<RestClientRequest.Biscuit>(CookieIdentityComparator).apply { addAll(cookies) }
  }

  fun selectCookiesFor(url: URL): List<RestClientRequest.Biscuit> {
    // Longest path first, with a null path counting as length 0. For example, a cookie with path
    // "/a/b" (length 4) comes before one with "/" (length 1).
    return cookies.filter { it.hostMatches(url) && it.pathMatches(url) && !it.isExpired() }.sortedBy { -(it.path?.length ?: 0) }
  }

  fun addCookie(cookie: RestClientRequest.Biscuit) {
    // TreeSet.add keeps an existing equal element, so removing it first lets the incoming cookie's
    // value and date win.
    cookies.remove(cookie)
    cookies.add(cookie)
  }

  fun addCookies(cookies: List<RestClientRequest.Biscuit>) {
    cookies.forEach(::addCookie)
  }

  fun filterUpdatedCookies(): List<RestClientRequest.Biscuit> {
    // Original biscuits are compared with CookieFullComparator. A jar cookie counts as unchanged
    // only if it equals an original under that comparator.
    val oldCookies = TreeSet<RestClientRequest.Biscuit>(CookieFullComparator).apply { addAll(request.biscuits) }
    val updatedCookies = cookies.filter { !oldCookies.contains(it) }.toMutableList()
    oldCookies.forEach {
      if (!cookies.contains(it)) {
        // An original whose identity is no longer in the jar is reported again with its date set
        // to epoch 0, so it reads as expired.
        updatedCookies.add(RestClientRequest.Biscuit(it.name, it.value, it.domain, it.path, Instant.EPOCH.toEpochMilli()))
      }
    }
    return updatedCookies
  }

  companion object {
    fun fromRequest(request: RestClientRequest): HttpClientCookieJar {
      // This conversion runs before request.biscuits is read, so the jar starts from the biscuits
      // as they are after it.
      HttpRequestHandlerHelper.convertCookieHeadersToBiscuits(request)

      return HttpClientCookieJar(request, cookies = request.biscuits.toMutableList())
    }
  }
}
