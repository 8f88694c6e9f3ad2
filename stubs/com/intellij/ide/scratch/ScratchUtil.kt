// Stand-in for the host IDE's scratch file checks: only the members this code calls. There are no scratch files.
package com.intellij.ide.scratch

import com.intellij.openapi.vfs.VirtualFile

object ScratchUtil {
  @JvmStatic
  fun isScratch(file: VirtualFile?): Boolean = false
}
