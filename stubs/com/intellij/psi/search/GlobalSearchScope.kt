// Stand-in for the host IDE's search scopes: only the members this code calls. A scope is a test on files.
package com.intellij.psi.search

import com.intellij.openapi.vfs.VirtualFile

abstract class GlobalSearchScope {
  abstract fun contains(file: VirtualFile): Boolean

  fun uniteWith(scope: GlobalSearchScope): GlobalSearchScope {
    val self = this
    return object : GlobalSearchScope() {
      override fun contains(file: VirtualFile): Boolean = self.contains(file) || scope.contains(file)
    }
  }
}
