// Stand-in for the host IDE's file size limits: only the members this code calls.
package com.intellij.openapi.vfs.limits

object FileSizeLimit {
  /** Above this many characters the host offers no code insight for a file with [extension]. */
  @JvmStatic
  fun getIntellisenseLimit(extension: String?): Int = 2_500_000
}
