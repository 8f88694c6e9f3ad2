package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.psi.HttpVariableBase
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSubstitutorFactory
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * Fills `{{expression}}` placeholders. An invalid-variables-aware substitutor throws [InvalidVariableException] for a
 * variable it cannot resolve; otherwise such a placeholder is kept as written.
 */
abstract class HttpRequestVariableSubstitutor {
  /** [expression] is the text inside the braces, [originalText] the whole placeholder. */
  abstract fun getVariableValue(expression: String,
                                originalText: String,
                                project: Project?,
                                key: HttpRequestVariableSubstitutionKey?): String

  abstract fun invalidVariablesAware(invalidVariablesAware: Boolean): HttpRequestVariableSubstitutor

  /** Where values of variables stand in [text], text with its variables filled in, each with the variable's name. */
  open fun collectVariablesRanges(text: String): List<Pair<com.intellij.openapi.util.TextRange, String>> = emptyList()

  fun getValue(variable: HttpVariableBase): String {
    // The whole placeholder, e.g. "{{host}}"; the expression range picks "host" out of it for the
    // lookup.
    val text = variable.text
    val range = HttpRequestPsiUtils.getVariableExpressionRange(text, com.intellij.openapi.util.TextRange(0, text.length))
    // Offset 0 inside the variable element: reading the same variable again gives an equal key, so
    // a dynamic value computed once is reused.
    return getVariableValue(range.substring(text), text, variable.project,
                            HttpRequestVariableSubstitutionKey(variable, 0))
  }

  /**
   * Unchecked, so callers that never enable invalid-variables awareness need not catch it.
   */
  class InvalidVariableException(message: String) : RuntimeException(message)

  companion object {
    @JvmStatic
    fun empty(): HttpRequestVariableSubstitutor = HttpRequestVariableSubstitutorFactory.getInstance().empty()

    @JvmStatic
    fun withoutAnySubstitution(): HttpRequestVariableSubstitutor = HttpRequestVariableSubstitutorFactory.getInstance().withoutAnySubstitution()

    @JvmStatic
    fun getDefault(project: Project, contextFile: PsiFile): HttpRequestVariableSubstitutor =
      HttpRequestVariableSubstitutorFactory.getInstance().getDefault(project, contextFile)
  }
}
