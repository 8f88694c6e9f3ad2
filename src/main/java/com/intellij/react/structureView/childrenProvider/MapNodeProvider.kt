/*
 * Recognises an anonymous function passed to a map call inside JSX, such as items.map(item =>
 * <li/>), and shows it as one node labelled with the callee text. accept first checks that the
 * parent argument list sits inside a tag and itself contains a tag, then that the callee before it
 * ends in map. getName and getNodes reuse the text found just before that argument list.
 */
package com.intellij.react.structureView.childrenProvider

import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.lang.javascript.psi.JSArgumentList
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.structureView.JSFrameworkSpecificNodeProvider
import com.intellij.lang.javascript.structureView.JSNodeFactory
import com.intellij.lang.javascript.structureView.toMutableList
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag

object MapNodeProvider : JSFrameworkSpecificNodeProvider {
  override fun accept(psiElement: PsiElement): Boolean {
    if (psiElement is JSFunction && psiElement.name == null) {
      return isFunctionWithinJsxContext(psiElement.parent) && isMapFunction(psiElement.parent)
    }

    return false
  }

  @NlsSafe
  override fun getName(psiElement: PsiElement): String? {
    // The function's context is its argument list, and the element just before it, with whitespace
    // skipped, is the callee, so items.map(...) yields "items.map".
    return PsiTreeUtil.skipWhitespacesBackward(psiElement.context as? JSArgumentList)?.text
  }

  override fun getNodes(psiElement: PsiElement, nodeFactory: JSNodeFactory): MutableList<StructureViewTreeElement> {
    psiElement as JSFunction
    // Spaces are stripped, so a callee written as items . map is labelled items.map.
    var nodeName = getName(psiElement)?.replace(" ", "")
    return nodeFactory.create(nodeName, AllIcons.Actions.Refresh, psiElement).toMutableList()
  }

  private fun isFunctionWithinJsxContext(psiElement: PsiElement): Boolean {
    if (psiElement is JSArgumentList) {
      if (PsiTreeUtil.getContextOfType(psiElement, XmlTag::class.java) != null) {   // part of jsx
        PsiTreeUtil.findChildOfType(psiElement, XmlTag::class.java)?.let {        // has content
          return true
        }
      }
    }
    return false
  }

  private fun isMapFunction(psiElement: PsiElement): Boolean {
    // Takes the text of the last child of the element before the argument list and requires an
    // exact match with map.
    val functionName = PsiTreeUtil.skipWhitespacesBackward(psiElement)?.children?.lastOrNull()?.text
    return functionName == "map"
  }
}
