// Stand-in for the host IDE's PSI tree walks: only the members this code calls.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

/** The outermost ancestor of type [T]. */
inline fun <reified T : PsiElement> PsiElement.findTopmostParentOfType(): T? =
  generateSequence(parent) { it.parent }.filterIsInstance<T>().lastOrNull()
