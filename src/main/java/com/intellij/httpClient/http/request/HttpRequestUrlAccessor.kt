/*
 * Holds a URL path and an ordered list of query pairs. Parameters can be read or replaced by name,
 * and the whole URL can be rendered back to text, with optional UTF-8 form encoding of the query.
 */
package com.intellij.httpClient.http.request

import com.intellij.openapi.util.IntellijInternalApi

import java.net.URLEncoder

import kotlin.text.Charsets

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@IntellijInternalApi
class HttpRequestUrlAccessor(val path: String, query: List<Pair<String, String>>) {
  private val query: MutableList<Pair<String, String>>

  init {
    // toMutableList creates a new list, so setQuery never changes the caller's list.
    this.query = query.toMutableList()
  }

  fun getQuery(name: String): String? {
    // With duplicate names, the first pair wins.
    return query.find { it.first == name }?.second
  }

  fun setQuery(name: String, newValue: String) {
    // Only the first pair with that name is replaced; a new name is appended at the end.
    val foundIndex = query.indexOfFirst { it.first == name }
    if (foundIndex == -1) {
      query.add(name to newValue)
    } else {
      query[foundIndex] = name to newValue
    }
  }

  fun toUrlString(encoded: Boolean = false): String {
    // The path is never encoded; URLEncoder form encoding turns a space into `+`.
    val encode: (String) -> String = { if (encoded) URLEncoder.encode(it, Charsets.UTF_8) else it }
    return buildString {
      append(path)
      if (query.isNotEmpty())
        // A pair with an empty value is written as the bare key, so [("a","1"),("b","")] gives
        // "?a=1&b".
        query.joinTo(this, separator = "&", prefix = "?") {
          encode(it.second).let { value ->
            if (value.isNotEmpty()) "${encode(it.first)}=${value}" else encode(it.first)
          }
        }
    }
  }

  override fun toString(): String {
    return toUrlString()
  }

}
