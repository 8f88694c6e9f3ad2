package com.intellij.httpClient.http.request

import com.intellij.openapi.util.IntellijInternalApi
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@IntellijInternalApi
class HttpRequestHeadersBuilder(
  private val headersList: MutableList<Pair<String, String>> = mutableListOf()
) : MutableList<Pair<String, String>> by headersList {
  /**
   * Lookup ignores case and returns the first match when a name appears more than once.
   */
  fun getHeader(name: String): String? = headersList.find { it.first.equals(name, ignoreCase = true) }?.second

  fun setHeader(name: String, newValue: String) {
    // Unlike getHeader, this match is case-sensitive, so "content-type" does not replace
    // "Content-Type" and a second entry is appended instead.
    val indexOfHeaders = headersList.indexOfFirst { it.first == name }
    if (indexOfHeaders == -1) {
      headersList += name to newValue
    }
    else {
      headersList[indexOfHeaders] = name to newValue
    }
  }
}
