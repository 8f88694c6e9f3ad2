// Stand-in for the host IDE's path utilities: only the members this code calls.
package com.intellij.util

object PathUtil {
  @JvmStatic
  fun getParentPath(path: String): String = path.substringBeforeLast('/', "")

  @JvmStatic
  fun toSystemIndependentName(path: String): String = path.replace('\\', '/')

  @JvmStatic
  fun makeFileName(name: String, extension: String?): String = if (extension.isNullOrEmpty()) name else "$name.$extension"

  /** Replaces characters a file name cannot hold (and dots or spaces, unless allowed) with '_'. */
  @JvmStatic
  fun suggestFileName(text: String, allowDots: Boolean, allowSpaces: Boolean): String = text.map {
    if (it in "/\\:*?\"<>|" || it.isISOControl() || (!allowDots && it == '.') || (!allowSpaces && it.isWhitespace())) '_' else it
  }.joinToString("")

  @JvmStatic
  fun toSystemDependentName(path: String): String = path.replace('/', java.io.File.separatorChar)

  @JvmStatic
  fun getFileExtension(name: String): String? = name.substringAfterLast('.', "").ifEmpty { null }

  @JvmStatic
  fun getFileName(path: String): String = path.substringAfterLast('/').substringAfterLast('\\')
}
