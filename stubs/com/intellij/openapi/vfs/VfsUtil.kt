// Stand-in for the host IDE's file system utilities: only the members this code calls.
package com.intellij.openapi.vfs

import java.io.File

object VfsUtil {
  /** The virtual file of an existing file; null when there is none. */
  @JvmStatic
  fun findFileByIoFile(file: File, refreshIfNeeded: Boolean): VirtualFile? = if (file.exists()) VirtualFile(file) else null

  /** The directory [directoryPath], created with its missing parents. */
  @JvmStatic
  @Throws(java.io.IOException::class)
  fun createDirectoryIfMissing(directoryPath: String): VirtualFile? =
    File(directoryPath).let { if (it.isDirectory || it.mkdirs()) VirtualFile(it) else null }
}
