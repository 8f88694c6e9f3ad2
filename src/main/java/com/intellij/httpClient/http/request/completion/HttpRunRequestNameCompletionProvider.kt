/*
 * Picks one of two completions by the token under the caret. On a request-name token it lists the
 * declared request names of this file and of the files its include paths resolve to. Anywhere else
 * it walks the project's base folder on disk and offers each other request file as a path relative
 * to this file's folder. Both branches match against the token's text typed before the caret.
 */
package com.intellij.httpClient.http.request.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.getDeclaredName
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.ProcessingContext

/**
 * After `run #`: the names of the requests of this file and of the files it imports. In the path of `run` or `import`:
 * the other `.http` files of the project, relative to this file's folder.
 */
class HttpRunRequestNameCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val file = parameters.originalFile
    // The token's text up to the caret: for a token `#lo` starting at offset 10 with the caret at
    // 12, substring(0, 2) gives `#l`.
    val prefix = parameters.position.text.substring(0, parameters.offset - parameters.position.textRange.startOffset)
    if (PsiUtilCore.getElementType(parameters.position) == HttpRequestElementTypes.HTTP_REQUEST_NAME) {
      // Matching runs on the part after `#`, so `#l` matches names starting with l.
      val names = result.withPrefixMatcher(prefix.removePrefix("#"))
      // This file comes first, then the imported files in the order their include paths appear;
      // each item shows its file's name as type text.
      for (requestFile in listOf(file) + importedFiles(file)) {
        for (block in HttpRequestPsiUtils.getRequestBlocks(requestFile)) {
          // Requests without a declared name are skipped.
          val name = block.request.getDeclaredName() ?: continue
          names.addElement(LookupElementBuilder.create(name).withTypeText(requestFile.name))
        }
      }
    }
    else {
      // A file with no virtual file, or a project without a base path, gets no path items.
      val folder = file.virtualFile?.parent ?: return
      val root = file.project.basePath ?: return
      val paths = result.withPrefixMatcher(prefix)
      // Walks the real file system rather than the PSI, and leaves out the current file by
      // comparing its path.
      java.io.File(root).walkTopDown().filter { it.isFile && it.extension in HttpRequestFileType.getExtensions() && it.path != file.virtualFile.path }
        .forEach { paths.addElement(LookupElementBuilder.create(relativePath(folder.path, it.path))) }
    }
  }

  /**
   * Each include path yields the first reference target that is a PSI file; paths that resolve to
   * nothing are dropped, and includes inside imported files are not followed.
   */
  private fun importedFiles(file: PsiFile): List<PsiFile> =
    com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(file, com.intellij.httpClient.http.request.psi.HttpIncludeFilePath::class.java)
      .mapNotNull { path -> path.references.firstNotNullOfOrNull { it.resolve() as? PsiFile } }

  private fun relativePath(folder: String, path: String): String {
    // Backslashes become slashes, so Windows paths also begin with `../` and the check below works
    // for them.
    val relative = java.io.File(folder).toPath().relativize(java.io.File(path).toPath()).toString().replace('\\', '/')
    // With folder /p/api, file /p/api/a.http gives ./a.http, while /p/b.http keeps its relative
    // form ../b.http.
    return if (relative.startsWith("../")) relative else "./$relative"
  }
}
