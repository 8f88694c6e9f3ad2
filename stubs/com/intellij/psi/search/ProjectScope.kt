// Stand-in for the host IDE's project scopes: only the members this code calls. Project content is the project folder.
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object ProjectScope {
  @JvmStatic
  fun getContentScope(project: Project): GlobalSearchScope = object : GlobalSearchScope(project) {
    override fun contains(file: VirtualFile): Boolean = project.basePath.let { it != null && file.path.startsWith("$it/") }
  }
}
