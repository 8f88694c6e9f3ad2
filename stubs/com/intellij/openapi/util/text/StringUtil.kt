// Stand-in for the host IDE's string utilities: only the members this code calls.
package com.intellij.openapi.util.text

object StringUtil {
  /** Replaces each run of whitespace with one space and trims the ends. */
  @JvmStatic
  fun collapseWhiteSpace(s: CharSequence): String = s.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ")

  /** Puts a backslash before each of [chars]; a newline becomes the two characters `\n`. */
  @JvmStatic
  fun escapeChars(str: String, vararg chars: Char): String {
    val sb = StringBuilder()
    for (c in str) {
      if (c in chars) {
        sb.append('\\').append(if (c == '\n') 'n' else c)
      }
      else sb.append(c)
    }
    return sb.toString()
  }

  /** Removes each [escapeChar] and keeps the character it escapes: `x\"y` becomes `x"y`. */
  @JvmStatic
  fun unescapeChar(str: String, escapeChar: Char): String? {
    val sb = StringBuilder()
    var escaped = false
    for (c in str) {
      if (!escaped && c == escapeChar) escaped = true
      else {
        sb.append(c)
        escaped = false
      }
    }
    return sb.toString()
  }
}
