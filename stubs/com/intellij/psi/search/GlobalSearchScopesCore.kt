// Stand-in for the host IDE's directory search scopes: only the members this code calls.
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory

/** The files of [directories]; with [recursive], of their subfolders too. */
private fun directoriesScope(project: Project?, recursive: Boolean, directories: List<VirtualFile>): GlobalSearchScope =
  object : GlobalSearchScope(project) {
    override fun contains(file: VirtualFile): Boolean = directories.any { dir ->
      if (recursive) file.path.startsWith(dir.path + "/") else file.parent == dir
    }
  }

object GlobalSearchScopesCore {
  @JvmStatic
  fun directoryScope(directory: PsiDirectory, recursive: Boolean): GlobalSearchScope =
    directoriesScope(directory.project, recursive, listOf(directory.virtualFile))
}

object GlobalSearchScopes {
  @JvmStatic
  fun directoriesScope(project: Project, recursive: Boolean, vararg directories: VirtualFile): GlobalSearchScope =
    directoriesScope(project, recursive, directories.toList())
}
