/*
 * Shows a binary expression that is the direct child of a JSX embedded block and holds JSX, such
 * as {ok && <Panel/>}, as one conditional node labelled with the left operand. The right operand
 * decides the node's shape: a JSX tag there is handed lazily to JSXTagNodeProvider for children,
 * and any other expression gives a leaf. getNodes casts without a check, so it relies on accept
 * having returned true.
 */
package com.intellij.react.structureView.childrenProvider

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSBinaryExpression
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.structureView.JSFrameworkSpecificNodeProvider
import com.intellij.lang.javascript.structureView.JSNodeFactory
import com.intellij.lang.javascript.structureView.toMutableList
import com.intellij.lang.javascript.structureView.withNodeProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag
import com.intellij.react.ReactComponentContentUtil
import icons.JavaScriptLanguageIcons

object ShortCircuitNodeProvider : JSFrameworkSpecificNodeProvider {

    override fun accept(psiElement: PsiElement): Boolean {
        // The operator is not checked, so a || <A/> or a ?? <A/> is labelled as an if node too.
        return psiElement is JSBinaryExpression
               && psiElement.parent is JSEmbeddedContent
               && ReactComponentContentUtil.hasJsxContent(psiElement)

    }

    override fun getName(psiElement: PsiElement): String {
        // The name is the if keyword token's debug name, the same one TernaryNodeProvider returns.
        return JSTokenTypes.IF_KEYWORD.debugName
    }

    override fun getNodes(psiElement: PsiElement, nodeFactory: JSNodeFactory): MutableList<StructureViewTreeElement> {
        // A missing operand, as in a half-typed expression, yields an empty list instead of a
        // node.
        val condition = (psiElement as JSBinaryExpression).lOperand ?: return mutableListOf()
        val statement = psiElement.rOperand ?: return mutableListOf()
        // A JSX tag on the right side gets its children from the JSX tag provider
        return if (statement is XmlTag) {
            // For {ok && <Panel/>} the label is if (ok); the node navigates to the condition
            // because the tag's contents appear as its children, while a non-tag right side is the
            // navigation target itself.
            nodeFactory.create("if (${condition.text})",
                               JavaScriptLanguageIcons.React.ConditionalStatement,
                               condition)
                .withNodeProvider { _, factory ->
                    JSXTagNodeProvider.getNodes(statement, factory)
                }
        }
        else {
            nodeFactory.create("if (${condition.text})",
                               JavaScriptLanguageIcons.React.ConditionalStatement,
                               statement)
        }.toMutableList()
    }
}
