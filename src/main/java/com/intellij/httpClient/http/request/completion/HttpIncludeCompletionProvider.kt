package com.intellij.httpClient.http.request.completion

import com.intellij.codeInsight.completion.AddSpaceInsertHandler
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext

/**
 * At the start of a request line, where a host would begin, offers the `import` and `run` keywords that include
 * another file or run a request instead.
 */
class HttpIncludeCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val request = PsiTreeUtil.getParentOfType(parameters.position, HttpRequest::class.java) ?: return
    // Keywords are offered only when the caret's element is the first token of the request. Later
    // in the line, such as in the path or headers, nothing is offered.
    if (request.textRange.startOffset != parameters.position.textRange.startOffset) return
    for (keyword in listOf("import", "run")) {
      // The handler inserts a space after the keyword, ready for the path or request name.
      result.addElement(LookupElementBuilder.create(keyword).withBoldness(true).withInsertHandler(AddSpaceInsertHandler.INSTANCE))
    }
  }
}
