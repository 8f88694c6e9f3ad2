/*
 * Turns a React hook call into a structure-view node named after the hook, whose children are the
 * variables that receive the call's result. getNodes first collects those variable nodes, either
 * from a plain variable or by walking array and object destructuring patterns recursively. It then
 * derives a description from them and attaches the same list as the node's children through
 * withNodeProvider. Variable icons depend on the variable's type, which is only looked at outside
 * dumb mode.
 */
package com.intellij.react.structureView.childrenProvider

import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.lang.javascript.psi.JSDestructuringArray
import com.intellij.lang.javascript.psi.JSDestructuringElement
import com.intellij.lang.javascript.psi.JSDestructuringObject
import com.intellij.lang.javascript.psi.JSDestructuringProperty
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.structureView.JSFrameworkSpecificNodeProvider
import com.intellij.lang.javascript.structureView.JSNodeFactory
import com.intellij.lang.javascript.structureView.toMutableList
import com.intellij.lang.javascript.structureView.withNodeProvider
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiElement
import com.intellij.psi.util.contextOfType
import com.intellij.react.ReactComponentContentUtil
import icons.JavaScriptLanguageIcons
import java.util.Locale

object HookNodeProvider : JSFrameworkSpecificNodeProvider {
    override fun accept(psiElement: PsiElement): Boolean = ReactComponentContentUtil.isHookCall(psiElement)
    override fun getName(psiElement: PsiElement): String? = ReactComponentContentUtil.getHookName(psiElement)
    override fun getNodes(psiElement: PsiElement, nodeFactory: JSNodeFactory): List<StructureViewTreeElement> {
        val nodeName = getName(psiElement)
        val variableNodes = collectNodes(psiElement, nodeFactory)
        // The variable nodes are collected before the hook node is built so the description and
        // the children come from the same list.
        val description: String? = getDescription(variableNodes)

        val hookNode = nodeFactory.create(
            nodeName,
            JavaScriptLanguageIcons.React.Hook,
            description,
            psiElement
        ).withNodeProvider {_, _ -> variableNodes}

        return hookNode.toMutableList()
    }

    private fun getDescription(variableNodes: List<StructureViewTreeElement>): String? {
        // Only a result bound to exactly two variables can form the value and setter pair checked
        // below; any other count gives no description.
        if (variableNodes.size != 2) return null
        val first = variableNodes[0].presentation.presentableText ?: return null
        val second = variableNodes[1].presentation.presentableText ?: return null

        // The first letter is title-cased, so `count` becomes `Count`; an empty name is kept as it
        // is.
        val capitalized = if (first.isNotEmpty()) {
            val firstChar = if (first[0].isLowerCase()) first[0].titlecase(Locale.getDefault()) else first[0].toString()
            firstChar + first.substring(1)
        } else {
            first
        }

        // Example: `[count, setCount]` gives the description `count`, while `[count, updateCount]`
        // gives null.
        return if (second == "set$capitalized") first else null
    }


    private fun collectNodes(psiElement: PsiElement, nodeFactory: JSNodeFactory)
    : List<StructureViewTreeElement> {
        // For `const x = useX()` the call's context is the variable, giving one node for x;
        // otherwise the enclosing destructuring pattern is searched.
        return when (val parentVariable = psiElement.context) {
            is JSVariable -> createVariableNode(parentVariable, nodeFactory)?.toMutableList() ?: mutableListOf()
            else -> {
                // Recursive calls pass a JSDestructuringElement itself, so it is used directly
                // before searching up the tree.
                val destructuringElement =
                    psiElement as? JSDestructuringElement ?: psiElement.contextOfType<JSDestructuringElement>()
                when (val destructureContent = destructuringElement?.firstChild) {
                    is JSDestructuringArray -> processDestructuringArray(destructureContent, nodeFactory)
                    is JSDestructuringObject -> processDestructuringObject(destructureContent, nodeFactory)
                    else -> mutableListOf()
                }
            }
        }
    }

    private fun processDestructuringArray(array: JSDestructuringArray, nodeFactory: JSNodeFactory)
    : List<StructureViewTreeElement> {
        val result = mutableListOf<StructureViewTreeElement>()
        // Children that are neither variables nor nested patterns are skipped; nested patterns
        // such as `[[a, b], c]` are flattened into this same list through collectNodes.
        for (el in array.children) {
            when (el) {
                is JSVariable -> createVariableNode(el, nodeFactory)?.let(result::add)
                is JSDestructuringElement -> collectNodes(el, nodeFactory).let(result::addAll)
            }
        }
        return result
    }

    private fun processDestructuringObject(obj: PsiElement, nodeFactory: JSNodeFactory)
    : List<StructureViewTreeElement> {
        val destination = mutableListOf<StructureViewTreeElement>()
        for (prop in obj.children) {
            // Children that are not JSDestructuringProperty map to null and are dropped when added
            // below.
            val element = when (prop) {
                !is JSDestructuringProperty -> null
                else -> {
                    val destElement = prop.destructuringElement
                    when (val element = destElement?.firstChild) {
                        is JSDestructuringObject -> prop.name?.let {
                            nodeFactory.create(it, AllIcons.Json.Object, element).withNodeProvider { el: PsiElement, f: JSNodeFactory ->
                                processDestructuringObject(
                                    el,
                                    f
                                )
                            }
                        }

                        else -> (destElement as? JSVariable)?.let { createVariableNode(it, nodeFactory) }
                    }
                }
            }
            element?.let(destination::add)
        }

        return destination.toMutableList()
    }

    private fun createVariableNode(variable: JSVariable, nodeFactory: JSNodeFactory): StructureViewTreeElement? {
        // A variable without an identifying element gets no node, which leaves an empty list for a
        // plain variable.
        val identifyingElement = variable.identifyingElement ?: return null
        // The type is not inspected in dumb mode, so every variable gets the field icon there.
        val icon = if (!DumbService.isDumb(variable.project)) {
            // A type with call signatures marks a callable value, which gets the method icon.
            if (variable.jsType?.asRecordType()?.callSignatures?.isNotEmpty() == true) {
                AllIcons.Nodes.Method
            } else {
                AllIcons.Nodes.Field
            }
        } else {
            AllIcons.Nodes.Field
        }
        // The node is anchored on the identifying element rather than on the whole variable.
        return nodeFactory.create(variable.name, icon, identifyingElement)
    }
}
