/*
 * Shows a switch statement that holds JSX as one conditional node labelled with its discriminant,
 * with one child per case clause. The children are not built up front: withNodeProvider calls
 * processCaseClauses with the element when they are needed. Each clause node is created with no
 * icon and no node provider of its own.
 */
package com.intellij.react.structureView.childrenProvider

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSSwitchStatement
import com.intellij.lang.javascript.structureView.JSFrameworkSpecificNodeProvider
import com.intellij.lang.javascript.structureView.JSNodeFactory
import com.intellij.lang.javascript.structureView.toMutableList
import com.intellij.lang.javascript.structureView.withNodeProvider
import com.intellij.psi.PsiElement
import com.intellij.react.ReactComponentContentUtil
import icons.JavaScriptLanguageIcons

object SwitchNodeProvider : JSFrameworkSpecificNodeProvider {
    override fun accept(psiElement: PsiElement): Boolean {
        return psiElement is JSSwitchStatement &&
               ReactComponentContentUtil.hasJsxContent(psiElement)
    }

    /**
     * The name is the switch keyword token's debug name, not the discriminant text.
     */
    override fun getName(psiElement: PsiElement): String {
        return JSTokenTypes.SWITCH_KEYWORD.debugName
    }

    override fun getNodes(psiElement: PsiElement, nodeFactory: JSNodeFactory): MutableList<StructureViewTreeElement> {
        // In incomplete code switchExpression can be null, and the string template then renders
        // the label as switch (null).
        val switchExpression = (psiElement as JSSwitchStatement).switchExpression
        return nodeFactory.create(
            "switch (${switchExpression?.text})",
            JavaScriptLanguageIcons.React.ConditionalStatement,
            psiElement
        ).withNodeProvider { el, nodeFactory ->
            processCaseClauses(el as JSSwitchStatement, nodeFactory)
        }.toMutableList()
    }

    private fun processCaseClauses(
        psiElement: JSSwitchStatement,
        nodeFactory: JSNodeFactory,
    ): MutableList<StructureViewTreeElement> {
        // Clauses keep source order; case 1: is labelled case (1), a default clause is labelled
        // default, and a case with no expression shows case (null).
        return psiElement.caseClauses.map { clause ->
            nodeFactory.create(
                if (clause.isDefault) "default" else "case (${clause.caseExpression?.text})", null, clause
            )
        }.toMutableList()
    }
}
