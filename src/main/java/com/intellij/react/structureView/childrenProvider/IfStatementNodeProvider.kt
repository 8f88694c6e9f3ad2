/*
 * Builds structure-view nodes for an if statement that contains JSX, and shapes them by the length
 * of its else-if chain. getNodes first walks the chain with collectIfStatementsChain. A lone if
 * yields a flat pair of nodes. A longer chain yields one "if" root whose children are filled later
 * by processElseIfStatementNodes through the attached node provider. In both paths the last link's
 * else branch, when present, becomes a trailing "else" node.
 */
package com.intellij.react.structureView.childrenProvider

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSIfStatement
import com.intellij.lang.javascript.psi.JSStatement
import com.intellij.lang.javascript.structureView.JSFrameworkSpecificNodeProvider
import com.intellij.lang.javascript.structureView.JSNodeFactory
import com.intellij.lang.javascript.structureView.withNodeProvider
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.react.ReactComponentContentUtil
import icons.JavaScriptLanguageIcons

object IfStatementNodeProvider : JSFrameworkSpecificNodeProvider {
  override fun accept(psiElement: PsiElement): Boolean {
    // Only if statements that hold JSX content are claimed; if statements with plain logic are not
    // accepted here.
    return psiElement is JSIfStatement && ReactComponentContentUtil.hasJsxContent(psiElement)
  }

  @NlsSafe
  override fun getName(psiElement: PsiElement): String {
    return JSTokenTypes.IF_KEYWORD.debugName
  }

  override fun getNodes(psiElement: PsiElement, nodeFactory: JSNodeFactory): MutableList<StructureViewTreeElement> {
    psiElement as JSIfStatement
    val nodes: MutableList<StructureViewTreeElement> = mutableListOf()
    val ifStatements = collectIfStatementsChain(psiElement)
    // Example: if (a) X else Z gives a one-link chain, so the nodes are "if (a)" pointing at X and
    // "else" pointing at Z.
    if (ifStatements.size == 1) {
      ifStatements.first().let { statement ->
        statement.thenBranch?.let {
          nodes.add(nodeFactory.create(
            "if (" + statement.condition?.text + ")",
            JavaScriptLanguageIcons.React.ConditionalStatement,
            it
          ))
        }
        statement.elseBranch?.let {
          nodes.add(nodeFactory.create("else", null, it))
        }
      }
    }
    else {
      // Example: if (a) X else if (b) Y else Z gives the chain [if a, if b]. The root's children
      // become "(a)" for X, "(b)" for Y and "else" for Z, built from the element passed to the
      // lambda.
      val ifRootNode = nodeFactory.create(
        "if",
        JavaScriptLanguageIcons.React.ConditionalStatement,
        psiElement
      ).withNodeProvider { psiElement, nodeFactory ->
        processElseIfStatementNodes(psiElement as JSIfStatement, nodeFactory)
      }
      nodes.add(ifRootNode)
    }
    return nodes
  }

  private fun processElseIfStatementNodes(psiElement: JSIfStatement, nodeFactory: JSNodeFactory): MutableList<StructureViewTreeElement> {
    val nodes: MutableList<StructureViewTreeElement> = mutableListOf()
    val ifStatements = collectIfStatementsChain(psiElement)
    // A link with no condition or no then branch is dropped rather than shown as a partial node.
    nodes.addAll(ifStatements.mapNotNull { statement ->
      statement.condition?.let { condition ->
        statement.thenBranch?.let { thenBranch ->
          nodeFactory.create(
            "(" + condition.text + ")",
            JavaScriptLanguageIcons.React.ConditionalStatement,
            thenBranch
          )
        }
      }
    })
    // Only the final link can carry an else branch that is not an if, because the chain stops at
    // the first such else.
    ifStatements.lastOrNull()?.let { statement ->
      statement.elseBranch?.let {
        nodes.add(nodeFactory.create("else", null, it))
      }
    }

    return nodes
  }

  private fun collectIfStatementsChain(statement: JSIfStatement): MutableList<JSIfStatement> {
    val result = mutableListOf<JSIfStatement>()
    var element: JSStatement? = statement
    // Follows each else branch while it is itself an if, so the result holds the starting if and
    // then every else-if in source order. The list is never empty, since the starting statement is
    // added first.
    while (element != null && element is JSIfStatement) {
      result.add(element)
      element = element.elseBranch
    }
    return result
  }
}
