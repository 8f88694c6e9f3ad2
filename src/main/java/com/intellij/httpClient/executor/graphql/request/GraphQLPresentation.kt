/*
 * Splits a GraphQL request text into its query and an optional trailing JSON variables object by
 * scanning braces outside string literals. It can then join both parts into one JSON request body.
 */
package com.intellij.httpClient.executor.graphql.request

import com.intellij.openapi.util.text.StringUtil

/**
 * Finds the index of the first character of the JSON part of a GraphQL request, given its text content.
 * The JSON part starts at the opening brace (`{`) of the JSON object if present.
 */
internal fun findJsonPartInGraphQLText(text: String) : Int? {
  // This is true after an odd run of backslashes, so a quote right after it is treated as escaped.
  var prevIsSlash = false
  var insideLiteral = false
  var balance = 0
  val zeroBalanceOpenBraces = mutableListOf<Int>()

  for ((index, c) in text.withIndex()) {
    when {
      c == '\\' -> prevIsSlash = !prevIsSlash
      insideLiteral && c == '"' && !prevIsSlash -> insideLiteral = false
      !insideLiteral && c == '"' -> insideLiteral = true
      !insideLiteral  -> when (c) {
        '{' -> {
          if (balance == 0) {
            zeroBalanceOpenBraces += index
          }
          balance++
        }
        '}' -> balance--
      }
    }
    if (c != '\\') {
      prevIsSlash = false
    }
  }

  // A single top-level block is only the query, so the request has no variables.
  if (zeroBalanceOpenBraces.size < 2) {
    return null
  }

  // The last top-level brace counts as variables only if the nearest character before it, skipping
  // whitespace, is a brace; in "{a}\n{...}" that character is the '}'.
  val prevNotWhitespace = (zeroBalanceOpenBraces.last() - 1 downTo 0).asSequence().dropWhile { text[it].isWhitespace() }.firstOrNull()?.let { text[it] }
  if (prevNotWhitespace != null && prevNotWhitespace != '}' && prevNotWhitespace != '{') {
    return null
  }

  return zeroBalanceOpenBraces.last()
}

internal fun findGraphQLEnd(text: String): Int {
  if (text.isEmpty()) return 0

  val jsonIndex = findJsonPartInGraphQLText(text)
  if (jsonIndex != null) {
    // Walks back from the JSON brace to just after the query's closing brace: for "{a}\n{...}"
    // this yields indices 4 and 3, so the end is 3.
    val trailingBraceStarts = (jsonIndex downTo 0).takeWhile { text[it] != '}' }
    return trailingBraceStarts.lastOrNull() ?: text.length
  }

  return text.length
}

internal fun toGraphQLJson(originalRequest: String): String {
  val jsonStart = findJsonPartInGraphQLText(originalRequest)

  val newText = buildString {
    append("{")
    val queryPart = originalRequest.substring(0, jsonStart ?: originalRequest.length)
      .trim()
      .let { StringUtil.escapeChars(it, '\\', '"') }
      .replace("\n", "\\n")
    append("\"query\": \"$queryPart\"")
    if (jsonStart != null) {
      // The variables are inserted as raw JSON, with only the line breaks removed.
      val variables = originalRequest.substring(jsonStart).replace("\n", "")
      append(", \"variables\": $variables")
    }
    append("}")
  }
  return newText
}
