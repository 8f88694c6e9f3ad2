/*
 * Turns a bare identifier written directly in JSX markup, such as count in <div>{count}</div>,
 * into one field-style structure-view node labelled with its text. getNodes casts without a check,
 * so it must only be given elements for which accept returned true.
 */
package com.intellij.react.structureView.childrenProvider

import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.structureView.JSFrameworkSpecificNodeProvider
import com.intellij.lang.javascript.structureView.JSNodeFactory
import com.intellij.lang.javascript.structureView.toMutableList
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag

object ReferenceNodeProvider : JSFrameworkSpecificNodeProvider {

    /**
     * Accepts a reference only when it has a tag in its context chain, no attribute in that chain,
     * and an embedded JS block as its direct context; <div title={count}/> is rejected because the
     * attribute lookup finds title.
     */
    override fun accept(psiElement: PsiElement): Boolean {
        if (psiElement is JSReferenceExpression) {
            val xmlTag = PsiTreeUtil.getContextOfType(psiElement, XmlTag::class.java)
            if (xmlTag != null) {
                val xmlAttribute = PsiTreeUtil.getContextOfType(psiElement, XmlAttribute::class.java)
                if (xmlAttribute == null) {
                    return psiElement.context is JSEmbeddedContent
                }
            }
        }
        return false
    }

    override fun getName(psiElement: PsiElement): String? {
        // Returns null for any element that is not a reference expression, rather than throwing.
        return (psiElement as? JSReferenceExpression)?.referenceName
    }

    override fun getNodes(psiElement: PsiElement, nodeFactory: JSNodeFactory): MutableList<StructureViewTreeElement> {
        return (psiElement as JSReferenceExpression).let {
            // The full reference text is the label, so a qualified props.count shows as
            // props.count, and the node navigates to the reference itself.
            nodeFactory.create(
                (it as JSReferenceExpression).text,
                AllIcons.Nodes.Field,
                it
            )
        }.toMutableList()
    }
}
