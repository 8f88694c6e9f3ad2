/*
 * Holds per-request options for following redirects, logging responses and saving cookies, plus
 * optional socket and connection timeouts in milliseconds that default to null.
 */
package com.intellij.httpClient.execution

data class HttpRequestConfig @JvmOverloads constructor(
  var isFollowRedirects: Boolean,
  var isLogResponse: Boolean,
  var isSaveCookies: Boolean,
  var socketTimeoutMs: Int? = null,
  var connectionTimeoutMs: Int? = null,
)
