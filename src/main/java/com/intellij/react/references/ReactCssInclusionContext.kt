/*
 * Gives CSS injected into a styled tagged template a project-wide use scope instead of the default
 * one. getGlobalUseScope finds the stylesheet's injection host and returns project scope only when
 * that host is a string template whose enclosing tag starts with STYLED; every other file gets
 * null.
 */
package com.intellij.react.references

import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression
import com.intellij.lang.javascript.psi.resolve.JSReferenceUtil
import com.intellij.psi.PsiFile
import com.intellij.psi.css.StylesheetFile
import com.intellij.psi.css.resolve.CssInclusionContext
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.asSafely

internal class ReactCssInclusionContext : CssInclusionContext() {
  override fun getGlobalUseScope(file: PsiFile): GlobalSearchScope? {
    if (file !is StylesheetFile) return null
    val project = file.project
    val host = InjectedLanguageManager.getInstance(project).getInjectionHost(file)
    if (host is JSStringTemplateExpression && isStyledTaggedElement(host)) {
      return GlobalSearchScope.projectScope(project)
    }
    return null
  }

  /**
   * The first component must equal STYLED exactly, so a tag such as styled.div matches. A template
   * that is not the argument of a tagged template, or whose tag is not a reference, breaks the
   * chain with null and gives false.
   */
  private fun isStyledTaggedElement(stringTemplate: JSStringTemplateExpression): Boolean = stringTemplate.context
    ?.asSafely<ES6TaggedTemplateExpression>()
    ?.tag
    ?.asSafely<JSReferenceExpression>()
    ?.let { JSReferenceUtil.getReferenceComponents(it, 5) }
    ?.firstOrNull() == STYLED
}
