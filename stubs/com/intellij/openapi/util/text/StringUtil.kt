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

  @JvmStatic
  fun isEmptyOrSpaces(s: String?): Boolean = s == null || s.isBlank()

  /** [text] cut to [maxLength] characters, the cut part replaced by an ellipsis that keeps [suffixLength] last characters. */
  @JvmStatic
  fun shortenTextWithEllipsis(text: String, maxLength: Int, suffixLength: Int, useEllipsisSymbol: Boolean): String {
    if (text.length <= maxLength) return text
    val ellipsis = if (useEllipsisSymbol) "\u2026" else "..."
    val prefixLength = maxOf(maxLength - ellipsis.length - suffixLength, 0)
    return text.take(prefixLength) + ellipsis + text.takeLast(suffixLength)
  }

  /** The index of the first non-whitespace character at or after [index]. */
  @JvmStatic
  fun skipWhitespaceForward(text: CharSequence, index: Int): Int {
    var i = index
    while (i < text.length && text[i].isWhitespace()) i++
    return i
  }

  /** The index just after the last non-whitespace character before [index]. */
  @JvmStatic
  fun skipWhitespaceBackward(text: CharSequence, index: Int): Int {
    var i = index
    while (i > 0 && text[i - 1].isWhitespace()) i--
    return i
  }

  @JvmStatic
  fun lastIndexOf(s: CharSequence, c: Char, start: Int, end: Int): Int {
    for (i in minOf(end, s.length) - 1 downTo maxOf(start, 0)) if (s[i] == c) return i
    return -1
  }

  @JvmStatic
  fun trimStart(s: String, prefix: String): String = s.removePrefix(prefix)

  @JvmStatic
  fun trimEnd(s: String, suffix: String): String = s.removeSuffix(suffix)

  @JvmStatic
  fun repeat(s: String, count: Int): String = s.repeat(count)

  /** Each word (a run of letters and digits) begins with an upper-case letter. */
  @JvmStatic
  fun wordsToBeginFromUpperCase(s: String): String = s.replace(Regex("\\b\\p{L}")) { it.value.uppercase() }

  /** Removes one pair of surrounding double or single quotes. */
  @JvmStatic
  fun unquoteString(s: String): String =
    if (s.length >= 2 && (s[0] == '"' || s[0] == '\'') && s.last() == s[0]) s.substring(1, s.length - 1) else s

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

  @JvmStatic
  fun isEmpty(s: String?): Boolean = s.isNullOrEmpty()

  @JvmStatic
  fun isNotEmpty(s: String?): Boolean = !s.isNullOrEmpty()

  @JvmStatic
  fun notNullize(s: String?): String = s ?: ""

  @JvmStatic
  fun notNullize(s: String?, defaultValue: String): String = s ?: defaultValue

  /** [size] bytes as B, KB, MB or GB, e.g. 1536 as "1.5 KB". */
  @JvmStatic
  fun formatFileSize(size: Long): String {
    if (size < 1024) return "$size B"
    val units = listOf("KB", "MB", "GB")
    var value = size / 1024.0
    var unit = 0
    while (value >= 1024 && unit < units.lastIndex) { value /= 1024; unit++ }
    return String.format(java.util.Locale.US, "%.1f %s", value, units[unit])
  }

  @JvmStatic
  fun toLowerCase(s: String?): String? = s?.lowercase()

  @JvmStatic
  fun equals(a: CharSequence?, b: CharSequence?): Boolean = a?.toString() == b?.toString()

  @JvmStatic
  fun convertLineSeparators(text: String): String = text.replace("\r\n", "\n").replace('\r', '\n')

  @JvmStatic
  fun <T> join(items: Collection<T>, f: java.util.function.Function<in T, String>, separator: String): String =
    items.joinToString(separator) { f.apply(it) }

  @JvmStatic
  fun contains(text: String, part: String): Boolean = text.contains(part)

  @JvmStatic
  fun <T : Enum<T>> parseEnum(text: String, defaultValue: T, enumClass: Class<T>): T =
    enumClass.enumConstants.firstOrNull { it.name == text } ?: defaultValue

  @JvmStatic
  fun capitalize(s: String): String = s.replaceFirstChar { it.uppercaseChar() }

  /** The 0-based line and column of [offset] in [text]; lines end with \n, \r\n or \r. */
  @JvmStatic
  fun offsetToLineColumn(text: CharSequence, offset: Int): LineColumn {
    var line = 0
    var lineStart = 0
    var i = 0
    while (i < offset && i < text.length) {
      val c = text[i]
      if (c == '\n' || c == '\r') {
        if (c == '\r' && i + 1 < text.length && text[i + 1] == '\n') i++
        line++
        lineStart = i + 1
      }
      i++
    }
    return LineColumn.of(line, offset - lineStart)
  }

  @JvmStatic
  fun isLineBreak(c: Char): Boolean = c == '\n' || c == '\r'

  @JvmStatic
  fun startsWith(text: CharSequence, startIndex: Int, prefix: String): Boolean =
    text.length - startIndex >= prefix.length && text.subSequence(startIndex, startIndex + prefix.length).toString() == prefix

  @JvmStatic
  fun endsWithIgnoreCase(text: String, suffix: String): Boolean = text.endsWith(suffix, ignoreCase = true)
}
