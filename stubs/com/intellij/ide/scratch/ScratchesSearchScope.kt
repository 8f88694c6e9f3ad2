// Stand-in for the host IDE's scratch files scope: only the members this code calls. There are no scratch files.
package com.intellij.ide.scratch

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope

object ScratchesSearchScope {
  @JvmStatic
  fun getScratchesScope(project: Project): GlobalSearchScope = object : GlobalSearchScope() {
    override fun contains(file: VirtualFile): Boolean = false
  }
}
