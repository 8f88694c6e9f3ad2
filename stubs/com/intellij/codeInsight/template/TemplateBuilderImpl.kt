// Stand-in for the host IDE's template builder: only the members this code calls. It collects the ranges of the
// builder's file that the variables of an inline template replace.
package com.intellij.codeInsight.template

import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

class TemplateBuilderImpl(private val element: PsiElement) {
  private val replacements = mutableListOf<Template.Replacement>()

  fun replaceElement(element: PsiElement, rangeWithinElement: TextRange, varName: String, expression: Expression, alwaysStopAt: Boolean) {
    replacements += Template.Replacement(rangeWithinElement.shiftRight(element.textRange.startOffset), varName, expression, null)
  }

  fun replaceElement(element: PsiElement, rangeWithinElement: TextRange, varName: String, dependantVariableName: String, alwaysStopAt: Boolean) {
    replacements += Template.Replacement(rangeWithinElement.shiftRight(element.textRange.startOffset), varName, null, dependantVariableName)
  }

  fun replaceElement(element: PsiElement, varName: String, expression: Expression, alwaysStopAt: Boolean) =
    replaceElement(element, TextRange(0, element.textLength), varName, expression, alwaysStopAt)

  fun replaceElement(element: PsiElement, varName: String, dependantVariableName: String, alwaysStopAt: Boolean) =
    replaceElement(element, TextRange(0, element.textLength), varName, dependantVariableName, alwaysStopAt)

  fun replaceRange(rangeWithinElement: TextRange, varName: String, expression: Expression, alwaysStopAt: Boolean) =
    replaceElement(element, rangeWithinElement, varName, expression, alwaysStopAt)

  fun buildInlineTemplate(): Template = TemplateImpl("", "").also { template ->
    template.replacements = replacements.sortedBy { it.range.startOffset }
  }

  /**
   * This stub ignores the inline flag and always builds and runs an inline template, unlike the
   * IDE's builder, which builds a full template when the flag is false.
   */
  fun run(editor: Editor, inline: Boolean) {
    TemplateManager.getInstance(element.project).startTemplate(editor, buildInlineTemplate(), null)
  }
}
