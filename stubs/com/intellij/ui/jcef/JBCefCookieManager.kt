// Stand-in for the host IDE's embedded browser cookies: only the members this code calls.
// All embedded browsers share one cookie store, kept in memory; pages set cookies and later loads send them back.
package com.intellij.ui.jcef

import java.net.CookieManager
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

class JBCefCookieManager {
  /** Deletes the cookies of [url] named [cookieName]; null for either means all. True when all went. */
  fun deleteCookies(url: String?, cookieName: String?): Future<Boolean> {
    val store = cookies.cookieStore
    val matching = (if (url == null) store.cookies else store.get(java.net.URI(url))).filter { cookieName == null || it.name == cookieName }
    return CompletableFuture.completedFuture(matching.all { store.remove(null, it) })
  }

  companion object {
    internal val cookies = CookieManager()
  }
}
