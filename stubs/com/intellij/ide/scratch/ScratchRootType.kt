// Stand-in for the host IDE's scratch root: only the members this code calls. There are no scratch files.
package com.intellij.ide.scratch

import com.intellij.openapi.vfs.VirtualFile

class ScratchRootType private constructor() {
  fun containsFile(file: VirtualFile?): Boolean = false

  companion object {
    private val INSTANCE = ScratchRootType()

    @JvmStatic
    fun getInstance(): ScratchRootType = INSTANCE
  }
}
