// Stand-in for the host IDE's PSI context walks: only the members this code calls.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

/** The element (when [withSelf]) and its contexts, innermost first. */
fun PsiElement.contexts(withSelf: Boolean): Sequence<PsiElement> = generateSequence(if (withSelf) this else context) { it.context }
