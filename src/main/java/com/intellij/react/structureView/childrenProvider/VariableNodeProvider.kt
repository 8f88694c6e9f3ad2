/*
 * Shows a variable whose declaration holds JSX as a field node, unless its initializer is a
 * function. An array literal initializer adds a [ ] suffix to the label and makes the node
 * navigate to the array; any other accepted variable navigates to itself.
 */
package com.intellij.react.structureView.childrenProvider

import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.structureView.JSFrameworkSpecificNodeProvider
import com.intellij.lang.javascript.structureView.JSNodeFactory
import com.intellij.lang.javascript.structureView.toMutableList
import com.intellij.psi.PsiElement
import com.intellij.react.ReactComponentContentUtil

object VariableNodeProvider : JSFrameworkSpecificNodeProvider {

    override fun accept(psiElement: PsiElement): Boolean {
        if (psiElement is JSVariable &&
            ReactComponentContentUtil.hasJsxContent(psiElement)) {
            val initializer = psiElement.initializerOrStub
            // A variable with no initializer passes, since null is not a function; only function
            // initializers are rejected.
            return initializer is JSArrayLiteralExpression || initializer !is JSFunction
        }
        return false
    }

    override fun getName(psiElement: PsiElement): String? {
        // Returns null for non-variables rather than throwing.
        return (psiElement as? JSVariable)?.name
    }

    override fun getNodes(psiElement: PsiElement, nodeFactory: JSNodeFactory): MutableList<StructureViewTreeElement> {
        val nodeName = (psiElement as JSVariable).name
        val initializer = psiElement.initializerOrStub
        // For const items = [<li/>] the label is items [ ]; a null name would render as null [ ].
        return if (initializer is JSArrayLiteralExpression) {
            nodeFactory.create("$nodeName [ ]", AllIcons.Nodes.Field, initializer)
        }
        else {
            nodeFactory.create(nodeName, AllIcons.Nodes.Field, psiElement)
        }.toMutableList()
    }
}
