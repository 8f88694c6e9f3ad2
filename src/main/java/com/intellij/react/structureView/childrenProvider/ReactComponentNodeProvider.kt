/*
 * Produces the top-level node for a React component, as decided by
 * ReactComponentContentUtil.isReactComponent. getNodes finds the component body and picks a TSX
 * icon, which gains an access-modifier overlay when the component is exported. When the body is a
 * bare JSX tag, it hands child generation to JSXTagNodeProvider for that tag.
 */
package com.intellij.react.structureView.childrenProvider

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler
import com.intellij.lang.javascript.presentable.JSFormatUtil
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.refactoring.JSVisibilityUtil
import com.intellij.lang.javascript.structureView.JSFrameworkSpecificNodeProvider
import com.intellij.lang.javascript.structureView.JSNodeFactory
import com.intellij.lang.javascript.structureView.toMutableList
import com.intellij.lang.javascript.structureView.withNodeProvider
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.ElementBase
import com.intellij.psi.xml.XmlTag
import com.intellij.react.ReactComponentContentUtil
import icons.JavaScriptCoreIcons

object ReactComponentNodeProvider : JSFrameworkSpecificNodeProvider {
  override fun accept(psiElement: PsiElement): Boolean {
    return ReactComponentContentUtil.isReactComponent(psiElement)
  }

  @NlsSafe
  override fun getName(psiElement: PsiElement): String? {
    // Elements that are not named, or whose name is null, fall back to JSFormatUtil's default
    // member name.
    return (psiElement as? JSNamedElement)?.name ?: JSFormatUtil.getDefaultMemberName()
  }

  override fun getNodes(psiElement: PsiElement, nodeFactory: JSNodeFactory): MutableList<StructureViewTreeElement> {
    val componentName = getName(psiElement)
    // A function's body is its block, or its last child when it has no block, as for an arrow
    // function that returns an expression. A variable's body is its initializer. If this lookup
    // gives null, no node is made.
    val componentBody: PsiElement = when (psiElement) {
      is JSFunction -> psiElement.block ?: psiElement.lastChild
      is JSVariable -> psiElement.initializerOrStub
      else -> psiElement
    } ?: return mutableListOf()
    // For a function expression, export and visibility are checked on its parent instead of on the
    // expression itself.
    val nodeElement = (psiElement as? JSFunctionExpression)?.parent ?: psiElement
    val icon = if (isExportedComponent(nodeElement))
      ElementBase.buildRowIcon(JavaScriptCoreIcons.FileTypes.TSX, JSVisibilityUtil.getAccessModifierIcon(nodeElement as JSElement))
    else
      JavaScriptCoreIcons.FileTypes.TSX
    return nodeFactory.create(componentName, icon, psiElement)
      .let { node -> if (componentBody is XmlTag) {
        node.withNodeProvider { psiElement, nodeFactory -> JSXTagNodeProvider.getNodes(componentBody, nodeFactory) }
      } else node }
      .toMutableList()
  }

  private fun isExportedComponent(psiElement: PsiElement): Boolean {
    val nodeElement = (psiElement as? JSFunctionExpression)?.parent ?: psiElement
    return ES6ImportHandler.isExportedWithNameOrDefault(nodeElement)
  }
}
