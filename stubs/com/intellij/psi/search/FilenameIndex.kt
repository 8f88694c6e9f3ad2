// Stand-in for the host IDE's file name index: only the members this code calls. The project folder is walked on each
// query instead of being indexed.
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

object FilenameIndex {
  @JvmStatic
  fun getAllFilesByExt(project: Project, ext: String, searchScope: GlobalSearchScope): Collection<VirtualFile> {
    val base = project.basePath ?: return emptyList()
    return File(base).walkTopDown().filter { it.isFile }.map { VirtualFile(it) }
      .filter { it.extension == ext && searchScope.contains(it) }.toList()
  }
}
