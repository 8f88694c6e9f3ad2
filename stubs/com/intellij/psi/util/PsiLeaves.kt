// Stand-in for the host IDE's PSI tree walks: only the members this code calls.
package com.intellij.psi.util

import com.intellij.lang.javascript.psi.impl.JSPsiTreeElement
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

/** The element type of a token: that of a stand-in tree leaf, or of the node. */
val PsiElement.elementType: IElementType?
  get() = (this as? JSPsiTreeElement)?.elementType ?: node?.elementType

/** The nearest leaf before this element (in tree order) that matches [filter]. */
fun PsiElement.prevLeaf(filter: (PsiElement) -> Boolean): PsiElement? {
  var current: PsiElement = this
  while (true) {
    val previous = current.prevSibling
    if (previous == null) {
      current = current.parent ?: return null
      continue
    }
    var leaf: PsiElement = previous
    while (true) {
      val children = leaf.children
      if (children.isEmpty()) break
      leaf = children.last()
    }
    if (filter(leaf)) return leaf
    current = leaf
  }
}

/** The nearest context (not this element) of type [T]. */
inline fun <reified T : PsiElement> PsiElement.contextOfType(): T? = generateSequence(context) { it.context }.filterIsInstance<T>().firstOrNull()
