// Stand-in for the host IDE's in-memory test file system: only the members this code calls. It holds no files.
package com.intellij.openapi.vfs.ex.temp

import com.intellij.openapi.vfs.VirtualFile

class TempFileSystem private constructor() {
  fun findFileByPath(path: String): VirtualFile? = null

  companion object {
    private val INSTANCE = TempFileSystem()

    @JvmStatic
    fun getInstance(): TempFileSystem = INSTANCE
  }
}
