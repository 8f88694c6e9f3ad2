/*
 * Maps a JSX tag to exactly one structure-view node that uses the tag icon and points at the tag
 * itself.
 */
package com.intellij.react.structureView.childrenProvider

import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.lang.javascript.structureView.JSFrameworkSpecificNodeProvider
import com.intellij.lang.javascript.structureView.JSNodeFactory
import com.intellij.lang.javascript.structureView.toMutableList
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag

object JSXTagNodeProvider : JSFrameworkSpecificNodeProvider {
  override fun accept(psiElement: PsiElement): Boolean {
    return psiElement is XmlTag
  }

  override fun getName(psiElement: PsiElement): @NlsSafe String? {
    return (psiElement as? XmlTag)?.name
  }

  override fun getNodes(psiElement: PsiElement, nodeFactory: JSNodeFactory): MutableList<StructureViewTreeElement> {
    psiElement as XmlTag
    // A fragment written as <>...</> has a blank name, so it is labelled "Fragment" instead of
    // showing an empty string.
    return nodeFactory.create(psiElement.name.ifBlank { "Fragment" }, AllIcons.Nodes.Tag, psiElement).toMutableList()
  }
}
