/*
 * Resolves the run block's request name to its target and offers the distinct names of all
 * variables found anywhere inside that target, in the order they first appear.
 */
package com.intellij.httpClient.http.request.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.httpClient.http.request.psi.HttpRunBlock
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext

/** In the overrides of `run #name (@variable=value)`: the variables that the run request uses. */
class HttpRunOverrideCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val runBlock = PsiTreeUtil.getParentOfType(parameters.position, HttpRunBlock::class.java) ?: return
    // If the run block has no request name or none of its references resolves, nothing is offered;
    // the first reference that resolves is used.
    val target: PsiElement = runBlock.requestName?.references?.firstNotNullOfOrNull { it.resolve() } ?: return
    // The LinkedHashSet keeps one item per name (a variable used twice is offered once) in
    // first-seen order; variables without a name are skipped.
    PsiTreeUtil.findChildrenOfType(target, HttpVariable::class.java).mapNotNullTo(LinkedHashSet()) { it.name }
      .forEach { result.addElement(LookupElementBuilder.create(it)) }
  }
}
