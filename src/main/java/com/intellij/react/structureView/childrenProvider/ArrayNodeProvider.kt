/*
 * Shows an array literal that holds JSX as a single node labelled "..." with an array icon. The
 * node is anchored on the literal itself.
 */
package com.intellij.react.structureView.childrenProvider

import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.structureView.JSFrameworkSpecificNodeProvider
import com.intellij.lang.javascript.structureView.JSNodeFactory
import com.intellij.lang.javascript.structureView.toMutableList
import com.intellij.psi.PsiElement
import com.intellij.react.ReactComponentContentUtil

object ArrayNodeProvider : JSFrameworkSpecificNodeProvider {
    /**
     * Arrays directly under a variable and empty arrays are skipped, and at least one entry must
     * hold JSX content, so `[<A/>, 1]` qualifies while `[1, 2]` does not.
     */
    override fun accept(psiElement: PsiElement): Boolean = (psiElement is JSArrayLiteralExpression
            && psiElement.parent !is JSVariable
            && !psiElement.isEmpty
            && psiElement.expressions.any{ ReactComponentContentUtil.hasJsxContent(it)})

    override fun getName(psiElement: PsiElement): String = "..."

    override fun getNodes(psiElement: PsiElement, nodeFactory: JSNodeFactory): List<StructureViewTreeElement> {
        psiElement as JSArrayLiteralExpression
        // No children provider is attached; the single node is turned into the list that getNodes
        // must return.
        return nodeFactory.create(getName(psiElement), AllIcons.Json.Array, psiElement)
            .toMutableList()
    }
}
