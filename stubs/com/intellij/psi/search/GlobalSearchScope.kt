// Stand-in for the host IDE's search scopes: only the members this code calls. A scope is a test on files.
package com.intellij.psi.search

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

abstract class GlobalSearchScope(open val project: Project? = null) : SearchScope() {
  abstract fun contains(file: VirtualFile): Boolean

  /** A scope tells whether it searches modules' content and libraries; no search here asks. */
  open fun isSearchInModuleContent(aModule: Module): Boolean = true

  open fun isSearchInLibraries(): Boolean = true

  fun uniteWith(scope: GlobalSearchScope): GlobalSearchScope {
    val self = this
    return object : GlobalSearchScope(project ?: scope.project) {
      override fun contains(file: VirtualFile): Boolean = self.contains(file) || scope.contains(file)
    }
  }

  companion object {
    @JvmStatic
    fun projectScope(project: Project): GlobalSearchScope = ProjectScope.getContentScope(project)

    @JvmStatic
    fun filesScope(project: Project, files: Collection<VirtualFile>): GlobalSearchScope = object : GlobalSearchScope(project) {
      override fun contains(file: VirtualFile): Boolean = file in files
    }

    @JvmStatic
    fun fileScope(psiFile: PsiFile): GlobalSearchScope = object : GlobalSearchScope(psiFile.project) {
      override fun contains(file: VirtualFile): Boolean = file == psiFile.virtualFile
    }
  }
}
