/*
 * Queries the environment file index for environment names and for the files that declare a given
 * name, limited to a scope. The overloads that take a request file build a scope of the project
 * content plus every file in that request file's own folder. Environment files beside a request
 * file outside the content are therefore still found.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.ProjectScope
import com.intellij.util.indexing.FileBasedIndex

/**
 * Environments of the project from the environment index.
 */
object HttpRequestIndex {
  @JvmStatic
  fun getAllEnvironments(project: Project, file: PsiFile): Collection<String> = getAllEnvironments(project, scope(project, file))

  /**
   * getAllKeys is not limited to a scope, so each name is kept only when at least one file in
   * scope contains it.
   */
  @JvmStatic
  fun getAllEnvironments(project: Project, scope: GlobalSearchScope): Collection<String> =
    FileBasedIndex.getInstance().getAllKeys(HttpRequestEnvironmentIndex.INDEX_ID, project)
      .filter { FileBasedIndex.getInstance().getContainingFiles(HttpRequestEnvironmentIndex.INDEX_ID, it, scope).isNotEmpty() }

  /** The environment files that declare [name] and that [file] may use. */
  @JvmStatic
  fun getEnvironmentFiles(project: Project, name: String, file: PsiFile): Collection<VirtualFile> =
    getEnvironmentFiles(name, scope(project, file))

  @JvmStatic
  fun getEnvironmentFiles(name: String, scope: GlobalSearchScope): Collection<VirtualFile> =
    FileBasedIndex.getInstance().getContainingFiles(HttpRequestEnvironmentIndex.INDEX_ID, name, scope)

  private fun scope(project: Project, file: PsiFile): GlobalSearchScope {
    // originalFile lets a copy of the request file resolve against the real file's folder; a file
    // with no virtual file adds nothing to the scope.
    val own = file.originalFile.virtualFile
    return ProjectScope.getContentScope(project).uniteWith(object : GlobalSearchScope() {
      // Comparing parents matches direct siblings only, not files in subfolders.
      override fun contains(file: VirtualFile): Boolean = own != null && file.parent == own.parent
      override fun isSearchInModuleContent(aModule: Module): Boolean = true
      override fun isSearchInLibraries(): Boolean = true
    })
  }
}
