/*
 * A list of header name/value pairs that hands every list operation to headersList and adds
 * case-insensitive lookup and replace-or-append.
 */
package com.intellij.httpClient.http.request

import com.intellij.openapi.util.IntellijInternalApi
import org.jetbrains.annotations.ApiStatus

/**
 * A list passed in becomes the backing store itself, so changes made through the builder show up
 * in it; the default gives each instance a fresh list.
 */
@ApiStatus.Internal
@IntellijInternalApi
class HttpRequestHeadersBuilder(
  private val headersList: MutableList<Pair<String, String>> = mutableListOf()
) : MutableList<Pair<String, String>> by headersList {
  /**
   * Returns the value of the first pair whose name matches ignoring case, or null if none matches;
   * later duplicates added through add are never returned.
   */
  fun getHeader(name: String): String? = headersList.find { it.first.equals(name, ignoreCase = true) }?.second

  fun setHeader(name: String, newValue: String) {
    // Like getHeader, this match ignores case, so "content-type" replaces
    // "Content-Type" rather than appending a second entry.
    val indexOfHeaders = headersList.indexOfFirst { it.first.equals(name, ignoreCase = true) }
    if (indexOfHeaders == -1) {
      // A name that is not found is appended at the end, keeping the caller's casing.
      headersList += name to newValue
    }
    else {
      // Only the first matching entry is replaced, in place, and it takes the new name's casing;
      // later duplicates are left as they are.
      headersList[indexOfHeaders] = name to newValue
    }
  }
}
