/*
 * Finds the stylesheets injected into the styled templates that define the components a markup tag
 * sits inside. getRelatedStylesheets checks the tag and each enclosing component-named tag. It
 * resolves the name to a variable initialized with a tagged template and records that template. If
 * the tag expression is styled, it follows styled(Other)`...` wrappers and records each wrapped
 * component's template as well. A per-tag set both gathers these templates and stops revisits. The
 * CSS files injected into them are then appended to the result.
 */
package com.intellij.react.references

import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression
import com.intellij.lang.javascript.psi.resolve.JSReferenceUtil
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiQualifiedReference
import com.intellij.psi.css.CssStylesheet
import com.intellij.psi.css.impl.CssStubStylesheet
import com.intellij.psi.css.resolve.CssRelatedStylesheetsProvider
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.contexts
import com.intellij.psi.xml.XmlTag
import com.intellij.util.asSafely

class ReactCssRelatedStylesheetsProvider : CssRelatedStylesheetsProvider {

  override fun getRelatedStylesheets(xmlTag: XmlTag): List<CssStylesheet> {
    val injectionManager = InjectedLanguageManager.getInstance(xmlTag.project)
    val result: MutableList<CssStylesheet> = mutableListOf()

    // contexts(true) includes the tag itself, so the tag and every ancestor XmlTag are examined in
    // turn.
    xmlTag.contexts(true)
      .filterIsInstance<XmlTag>()
      .forEach { parentTag ->
        if (!JSXResolveUtil.isComponentName(parentTag.name)) return@forEach
        val templatesToProcess: MutableSet<JSStringTemplateExpression> = mutableSetOf()
        // For <Button> with const Button = styled.button`color: red`, this records the template
        // and returns the tag expression styled.button.
        val taggedInitializer = resolveTaggedExpression(parentTag.name, parentTag, templatesToProcess)
        if (taggedInitializer != null && isStyledExpression(taggedInitializer)) {
          processTaggedExpressionRecursively(taggedInitializer, templatesToProcess)
          processTemplates(injectionManager, templatesToProcess, result)
        }
      }

    return result
  }

  /**
   * Matching is by prefix on the callee's reference name for a call, or on the first component for
   * a qualified reference. styled(Base) and styled.div both pass. styled.div.attrs(...) fails
   * because its callee name is attrs.
   */
  private fun isStyledExpression(taggedInitializer: PsiElement): Boolean {
    val referenceName = when (taggedInitializer) {
      is JSCallExpression -> taggedInitializer.stubSafeMethodExpression?.asSafely<PsiQualifiedReference>()?.referenceName
      is JSReferenceExpression -> JSReferenceUtil.getReferenceComponents(taggedInitializer, -1).firstOrNull()
      else -> null
    }
    return referenceName?.startsWith(STYLED) ?: false
  }

  private fun processTaggedExpressionRecursively(
    expression: PsiElement,
    templatesToProcess: MutableSet<JSStringTemplateExpression>,
  ) {
    // support styled(styled(expression)`style text`
    if (expression is JSCallExpression) {
      // Only a plain reference in the first argument is followed. Recursion stops when the tag is
      // not a call, the argument is something else, or resolution fails.
      val callArgument = expression.arguments.getOrNull(0)
      if (callArgument is JSReferenceExpression) {
        val taggedInitializer = resolveTaggedExpression(callArgument.referenceName, callArgument, templatesToProcess)
        if (taggedInitializer != null) {
          processTaggedExpressionRecursively(taggedInitializer, templatesToProcess)
        }
      }
    }
  }

  private fun resolveTaggedExpression(
    name: String?,
    referent: PsiElement,
    templatesToProcess: MutableSet<JSStringTemplateExpression>,
  ): JSExpression? {
    if (name == null) return null
    val taggedTemplate = findTaggedTemplate(name, referent) ?: return null
    // Only direct string-template children of the tagged template are considered, and the last one
    // is taken.
    val cssStringTemplate = taggedTemplate
      .let { JSStubBasedPsiTreeUtil.getChildrenByType(it, STRING_TEMPLATE_TOKEN_SET) }
      .filterIsInstance<JSStringTemplateExpression>()
      .lastOrNull() ?: return null
    // add is false for a template already recorded, and returning null then ends recursion on
    // repeated or cyclic definitions.
    if (!templatesToProcess.add(cssStringTemplate)) return null
    templatesToProcess.add(cssStringTemplate)

    return taggedTemplate.tag
  }

  private fun findTaggedTemplate(
    name: String,
    referent: PsiElement,
  ): ES6TaggedTemplateExpression? {
    // The name is resolved within the referent's file. A variable is used directly, and an import
    // or export specifier is followed through its reference. Otherwise the referent's own
    // reference is resolved. Only a variable whose initializer is a tagged template yields a
    // result.
    val initializer = JSStubBasedPsiTreeUtil.resolveLocally(name, referent.containingFile)
      .let {
        when (it) {
          is JSVariable -> it
          is ES6ImportSpecifier, is ES6ExportSpecifier -> (it as ES6ImportExportSpecifier).reference?.resolve()
          else -> referent.reference?.resolve()
        }
      }
      ?.asSafely<JSVariable>()
      ?.initializerOrStub

    return initializer?.asSafely<ES6TaggedTemplateExpression>()
  }

  private fun processTemplates(
    manager: InjectedLanguageManager,
    templates: Set<JSStringTemplateExpression>,
    result: MutableList<CssStylesheet>,
  ) {
    templates.forEach {
      // Each injected file of the template is searched, and its first CssStubStylesheet
      // descendant, if any, is added.
      manager.enumerate(it) { injected, _ ->
        PsiTreeUtil.findChildOfType(injected, CssStubStylesheet::class.java)
          ?.let(result::add)
      }
    }
  }
}
