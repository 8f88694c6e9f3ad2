/*
 * Splits a conditional expression that holds JSX into two sibling nodes, an if node for the then
 * branch followed by an else node for the else branch. A branch that is a JSX tag gets its
 * children lazily from JSXTagNodeProvider, while any other branch becomes a leaf that navigates to
 * the branch expression. If any part is missing, the provider produces nothing, so a half-typed
 * ternary contributes no nodes.
 */
package com.intellij.react.structureView.childrenProvider

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSConditionalExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.structureView.JSFrameworkSpecificNodeProvider
import com.intellij.lang.javascript.structureView.JSNodeFactory
import com.intellij.lang.javascript.structureView.withNodeProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType
import com.intellij.psi.util.prevLeaf
import com.intellij.psi.xml.XmlTag
import com.intellij.react.ReactComponentContentUtil
import icons.JavaScriptLanguageIcons

object TernaryNodeProvider : JSFrameworkSpecificNodeProvider {

    override fun accept(psiElement: PsiElement): Boolean {
        return psiElement is JSConditionalExpression
               && ReactComponentContentUtil.hasJsxContent(psiElement)
    }

    override fun getName(psiElement: PsiElement): String {
        return JSTokenTypes.IF_KEYWORD.debugName
    }

    override fun getNodes(psiElement: PsiElement, nodeFactory: JSNodeFactory): MutableList<StructureViewTreeElement> {
        val condition = (psiElement as JSConditionalExpression).condition
        // These casts accept null, so a missing branch reaches the check below instead of failing
        // here.
        val thenBranch = psiElement.thenBranch as JSExpression?
        val elseBranch = psiElement.elseBranch as JSExpression?
        // The ':' before the else branch anchors the else node of a JSX branch
        val colon = elseBranch?.prevLeaf { it.elementType == JSTokenTypes.COLON }
        // Condition, both branches and the colon are all required; if one is absent, even a
        // complete then branch produces no node.
        if (condition == null || thenBranch == null
            || elseBranch == null || colon == null
        ) return mutableListOf()
        // A JSX then branch anchors the node on the condition because the tag's contents become
        // its children, so isOpen ? <Menu/> : null gives if (isOpen) with Menu's nodes beneath it.
        val thenNode = if (thenBranch is XmlTag) {
            nodeFactory.create(
                "if (${psiElement.condition?.text})",
                JavaScriptLanguageIcons.React.ConditionalStatement,
                condition
            ).withNodeProvider { _, nodeFactory ->
                JSXTagNodeProvider.getNodes(thenBranch, nodeFactory)
            }
        }
        else {
            nodeFactory.create(
                "if (${psiElement.condition?.text})",
                JavaScriptLanguageIcons.React.ConditionalStatement,
                thenBranch
            )
        }

        val elseNode =
            if (elseBranch is XmlTag) {
                // The else label has no text of its own to anchor on, so the colon serves as the
                // navigation target while the tag supplies the children.
                nodeFactory.create("else", null, colon)
                    .withNodeProvider { _, nodeFactory ->
                        JSXTagNodeProvider.getNodes(elseBranch, nodeFactory)
                    }
            }
            else {
                // A non-JSX else branch, such as null in the example above, becomes a leaf
                // pointing at that expression.
                nodeFactory.create("else", null, elseBranch)
            }

        return mutableListOf(thenNode, elseNode)
    }
}
