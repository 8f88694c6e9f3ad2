package com.intellij.httpClient.http.request.completion.provider

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.util.ProcessingContext

/**
 * A body is one text token, so a `{{` typed in it opens no variable element: after an unclosed `{{` on the caret's
 * line, the variables of the file and its environments are offered, and after `{{$` the dynamic variables.
 */
class HttpVariableInMessageBodyCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val position = parameters.position
    val before = position.text.substring(0, parameters.offset - position.textRange.startOffset).substringAfterLast('\n')
    val open = before.lastIndexOf("{{")
    if (open < 0 || before.indexOf("}}", open) >= 0) return
    val typed = before.substring(open + 2).trimStart()
    val dynamic = typed.startsWith("$")
    val names = result.withPrefixMatcher(typed.removePrefix("$"))
    val type = if (dynamic) ProviderType.DYNAMIC_VARIABLE else ProviderType.VARIABLE
    addVariableNames(names, type, parameters.originalFile)
  }
}
