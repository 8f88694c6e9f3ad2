/*
 * Parses a small subset of GraphQL operation text into a GraphQLQuery by recursive descent with
 * one token of lookahead. The tokenizer also returns delimiters as tokens, blanks included.
 * token() peeks and buffers, next() drops the buffer, and nextNotSpace() also skips blanks.
 * parseQuery reads the keyword and an optional name with variables, parseCall reads one call, and
 * parseBody recurses into nested selections. Any unexpected token yields null, which is passed
 * back up to the caller.
 */
package com.intellij.httpClient.examples.server

import com.intellij.util.text.StringTokenizer

internal class GraphQLParser(text: String) {
  private val tokens = StringTokenizer(text, " \t\n\r$:(){},\"", true)
  private var currentToken: String? = null

  // Returns the current token, reading the next one from the tokenizer if nothing is buffered.
  private fun token(): String? {
    if (currentToken != null) {
      return currentToken
    }
    else {
      return if (tokens.hasMoreTokens()) {
        val newToken = tokens.nextToken()
        currentToken = newToken
        newToken
      }
      else {
        null
      }
    }
  }

  /**
   * Only clears the buffer, so calling it when nothing is buffered skips no token; the
   * quoted-string branch in parseCall relies on this, since parseParams calls nextNotSpace after
   * the value.
   */
  private fun next() {
    currentToken = null
  }

  private fun skipSpaces() {
    while (token()?.isBlank() == true) {
      next()
    }
  }

  private fun nextNotSpace() {
    next()
    skipSpaces()
  }

  fun identifier(): String? {
    val token = token()
    // Accepts letters and digits only, so punctuation tokens such as "{" or "," are rejected
    // without being consumed.
    if (token?.all { it.isLetterOrDigit() } == true) {
      return token
    }
    return null
  }

  fun parseQuery(): GraphQLQuery? {
    // No leading whitespace is skipped here: the text must start directly with the keyword, or the
    // result is null.
    val operation = when (token()) {
      "query" -> GraphQLQuery.Operation.QUERY
      "subscription" -> GraphQLQuery.Operation.SUBSCRIPTION
      "mutation" -> GraphQLQuery.Operation.MUTATION
      else -> return null
    }
    nextNotSpace()

    // A name must be followed by a parenthesized variable list, because parseParams returns null
    // otherwise; with no name, a "(" fails the brace check below.
    val (queryName, parameters) = if (identifier() != null) {
      val queryName = identifier()
      nextNotSpace()
      val parameters = parseParams(nameWithDollar = true) ?: return null
      queryName to parameters
    }
    else {
      null to emptyMap()
    }
    if (currentToken != "{") return null
    return GraphQLQuery(
      operation,
      queryName,
      parameters,
      parseCall() ?: return null
    )
  }

  private fun parseParams(
    nameWithDollar: Boolean,
    valueParser: () -> String? = { this.token() },
  ): Map<String, String>? {
    if (token() != "(") return null
    nextNotSpace()
    val parameter = mutableMapOf<String, String>()
    while (token() != null && token() != ")") {
      if (nameWithDollar) {
        if (token() != "$") return null
        nextNotSpace()

      }
      val name = identifier() ?: return null
      nextNotSpace()

      if (token() != ":") return null
      nextNotSpace()

      val value = valueParser() ?: return null
      // A repeated parameter name overwrites the earlier value.
      parameter[name] = value
      nextNotSpace()
      if (token() == ",") nextNotSpace()
    }
    if (token() == ")") nextNotSpace()
    return parameter
  }

  private fun parseCall(): GraphQLCall? {
    if (currentToken != "{") return null
    nextNotSpace()
    val name = identifier() ?: return null
    nextNotSpace()
    val parameters = if (token() == "(") {
      // Argument values are either variable references, quoted strings or plain tokens.
      parseParams(nameWithDollar = false) {
        when {
          token() == "$" -> {
            next()
            token()?.let { "$$it" }
          }
          token() == "\"" -> {
            val builder = StringBuilder()
            builder.append("\"")
            // next() is used rather than nextNotSpace(), so blank tokens inside quotes are kept:
            // the tokens quote, hi, space, there, quote rebuild "hi there" with its quotes.
            next()
            while (token() != null && token() != "\"") {
              builder.append(token())
              next()
            }
            if (token() != "\"") return@parseParams null
            next()
            builder.append("\"")
            builder.toString()
          }
          else -> token()
        }
      } ?: return null
    }
    else {
      emptyMap()
    }
    val body = if (token() == "{") parseBody() else null
    // The operation's closing brace must follow the single call, so a second top-level call makes
    // the query null.
    if (token() != "}") return null
    nextNotSpace()
    return GraphQLCall(name, parameters, body)
  }

  private fun parseBody(): GraphQLBody? {
    if (token() != "{") return null
    nextNotSpace()
    val fields = mutableListOf<Pair<String, GraphQLBody?>>()
    // Fields are separated by whitespace only; a comma fails identifier() and makes the whole body
    // null.
    while (token() != null && token() != "}") {
      val name = identifier() ?: return null
      nextNotSpace()
      val body = if (token() == "{") parseBody() else null
      fields.add(name to body)
    }
    if (token() != "}") return null
    nextNotSpace()
    return GraphQLBody(fields)
  }
}
