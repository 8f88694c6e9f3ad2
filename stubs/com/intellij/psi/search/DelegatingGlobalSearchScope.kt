// Stand-in for the host IDE's search scopes: only the members this code calls.
package com.intellij.psi.search

import com.intellij.openapi.vfs.VirtualFile

open class DelegatingGlobalSearchScope(private val base: GlobalSearchScope) : GlobalSearchScope(base.project) {
  override fun contains(file: VirtualFile): Boolean = base.contains(file)
}
