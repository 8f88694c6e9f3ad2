/*
 * Turns a JSX attribute into a single property node named after the attribute, but only when its
 * value holds JSX content. Other attributes are accepted yet produce no node.
 */
package com.intellij.react.structureView.childrenProvider

import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.lang.javascript.structureView.JSFrameworkSpecificNodeProvider
import com.intellij.lang.javascript.structureView.JSNodeFactory
import com.intellij.lang.javascript.structureView.toMutableList
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlAttribute
import com.intellij.react.ReactComponentContentUtil

object JSXAttributeNodeProvider : JSFrameworkSpecificNodeProvider {
  override fun accept(psiElement: PsiElement): Boolean {
    return psiElement is XmlAttribute
  }

  override fun getName(psiElement: PsiElement): @NlsSafe String? {
    return (psiElement as? XmlAttribute)?.name
  }

  override fun getNodes(psiElement: PsiElement, nodeFactory: JSNodeFactory): MutableList<StructureViewTreeElement> {
    psiElement as XmlAttribute

    val tagName = psiElement.name
    // An attribute without JSX content returns an empty list, so it adds nothing to the tree even
    // though accept returned true for it.
    return if (ReactComponentContentUtil.hasJsxContent(psiElement)) {
      nodeFactory.create(tagName, AllIcons.Nodes.Property, psiElement).toMutableList()
    }
    else {
      mutableListOf()
    }
  }
}
