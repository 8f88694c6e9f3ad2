/*
 * Scans every file with the .http extension in the project's content scope through the filename
 * index and walks their request blocks. For each request target it cuts a span from the file text.
 * The LinkedHashSet drops repeats and keeps the order in which hosts first appear.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.ProjectScope
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * The hosts that the requests of the project's `.http` files are sent to: scheme, host and port as written
 * (`http://localhost:8080`, `{{host}}`), each once.
 */
@RequiresReadLock
internal fun getKnownHosts(project: Project): Collection<String> {
  val psiManager = PsiManager.getInstance(project)
  return FilenameIndex.getAllFilesByExt(project, HttpRequestFileType.INSTANCE.defaultExtension, ProjectScope.getContentScope(project))
    .asSequence()
    .mapNotNull { psiManager.findFile(it) }
    .flatMap { HttpRequestPsiUtils.getRequestBlocks(it).asSequence() }
    .mapNotNull { it.request?.requestTarget }
    .mapNotNull { target ->
      val first = target.scheme ?: target.host ?: return@mapNotNull null
      val last = target.port ?: target.host ?: first
      // Cut from the file text rather than joined from parts, so separators such as `://` and `:`
      // come out as written.
      target.containingFile.text.substring(first.startOffset, last.endOffset)
    }
    .toCollection(LinkedHashSet())
}
