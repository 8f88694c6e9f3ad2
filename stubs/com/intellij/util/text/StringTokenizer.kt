// Stand-in for the host IDE's string tokenizer: only the members this code calls.
package com.intellij.util.text

class StringTokenizer(text: String, delimiters: String, returnDelimiters: Boolean) {
  private val delegate = java.util.StringTokenizer(text, delimiters, returnDelimiters)

  fun hasMoreTokens(): Boolean = delegate.hasMoreTokens()
  fun nextToken(): String = delegate.nextToken()
}
