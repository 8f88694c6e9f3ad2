/*
 * Holds a URL path with its query parameters and renders them back as a URL string, either on one
 * line or with one indented parameter per line.
 */
package com.intellij.httpClient.postman

import com.intellij.httpClient.postman.converter.INDENT

data class HttpUrl(val path: String) {
  private val parameters: MutableMap<String, String?> = mutableMapOf()

  fun getParams(): Map<String, String?> = parameters

  fun addParameter(key: String, value: String?) {
    // A repeated key overwrites the earlier value but keeps its first position in the map.
    parameters[key] = value
  }

  fun addParameters(query: String) {
    query.split("&").forEach { param ->
      val split = param.split("=")
      val key = split.getOrNull(0)
      if (!key.isNullOrBlank()) {
        val value = split.getOrNull(1)
        addParameter(key, value)
      }
    }
  }

  fun toFullUrl(isPrettyPrinted: Boolean): String {
    if (parameters.isEmpty()) return path
    // In pretty form, each pair goes on its own indented line after the '&'.
    val parametersAsString = parameters.entries.joinToString("&${if (isPrettyPrinted) "\n" else ""}") {
      "${it.key}=${it.value}".let { s -> if (isPrettyPrinted) s.prependIndent(INDENT) else s }
    }
    return "${path}?${if (isPrettyPrinted) "\n" else ""}$parametersAsString"
  }

  companion object {
    /**
     * A new instance on each call, so parameters added to one stay with its caller.
     */
    val emptyUrl get() = HttpUrl("")
  }
}
