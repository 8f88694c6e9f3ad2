/*
 * Offers React quick fixes for an unresolved reference in a JSX or TSX file, as an updater that
 * the JavaScript unresolved-reference check calls with the error info to extend. It stops early
 * unless the file's dialect has JSX enabled and the reference sits inside a component that has a
 * name. Only references placed where a value is expected in JSX markup or in a condition get
 * fixes: a prop fix in TSX, and a state fix when the component is not a class.
 */
package com.intellij.react.fix

import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.lang.javascript.psi.JSBinaryExpression
import com.intellij.lang.javascript.psi.JSConditionalExpression
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSPrefixExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.validation.JSUnresolvedReferenceErrorUpdater
import com.intellij.psi.ResolveResult
import com.intellij.react.ReactComponentContentUtil

class ReactUnresolvedReferenceFixProvider : JSUnresolvedReferenceErrorUpdater {

  override fun updateError(info: JSUnresolvedReferenceErrorUpdater.ErrorInfo,
                           node: JSReferenceExpression,
                           resolveResults: Array<ResolveResult>,
                           isTypeContext: Boolean) {
    val jsFile = node.containingFile as? JSFile ?: return
    // Plain JavaScript files are skipped unless they actually contain JSX syntax; other JS file
    // types fall through to the dialect check.
    if (jsFile.fileType is JavaScriptFileType && !jsFile.hasJSXSyntax()) return
    val dialectOptionHolder = (jsFile.language as? JSLanguageDialect)?.optionHolder ?: return
    if (!dialectOptionHolder.isJSX) return

    val contextComponent = ReactComponentContentUtil.getContainingComponent(node)
    val componentName = contextComponent?.name
    if (contextComponent == null || componentName == null) return

    if (canBeConvertedToStateOrProp(node)) {
      if (dialectOptionHolder.isTSX) {
        info.add(ReactUnresolvedReferenceToPropFix(node, componentName))
      }

      // The state fix is offered only for non-class components, such as function components.
      if (contextComponent !is JSClass) {
        info.add(ReactUnresolvedReferenceToStateFix(node, componentName))
      }
    }
  }

  private fun canBeConvertedToStateOrProp(ref: JSReferenceExpression): Boolean {
    // A reference whose first child is itself a reference is qualified, as in a.b, so it is not
    // treated as a bare name.
    if (ref.firstChild is JSReferenceExpression)  return false

    // A leading prefix operator is skipped, so for {!flag} the context is the node around !flag,
    // not the prefix expression itself.
    val context = (ref.parent as? JSPrefixExpression)?.parent ?: ref.parent

    // True when the reference is directly embedded content, or an operand of a binary or ternary
    // expression; every other position gets no fix.
    if (context is JSEmbeddedContent) return true
    if (context is JSBinaryExpression || context is JSConditionalExpression) return true
    return false
  }

}
