// Stand-in for the host IDE's PSI tree extensions: only the members this code calls.
@file:JvmName("PsiTreeUtilKt")
package com.intellij.psi.util

import com.intellij.psi.PsiElement

/** The siblings after (or before) this element, nearest first. */
fun PsiElement.siblings(forward: Boolean = true, withSelf: Boolean = true): Sequence<PsiElement> =
  generateSequence(if (withSelf) this else if (forward) nextSibling else prevSibling) { if (forward) it.nextSibling else it.prevSibling }

/** The nearest ancestor of type [T]. */
inline fun <reified T : PsiElement> PsiElement.parentOfType(withSelf: Boolean = false): T? =
  generateSequence(if (withSelf) this else parent) { it.parent }.filterIsInstance<T>().firstOrNull()

/** This element (when [withSelf]) and its ancestors, nearest first. */
fun PsiElement.parents(withSelf: Boolean): Sequence<PsiElement> = generateSequence(if (withSelf) this else parent) { it.parent }

val PsiElement?.elementType: com.intellij.psi.tree.IElementType? get() = this?.node?.elementType

val PsiElement.startOffset: Int get() = textRange.startOffset

val PsiElement.endOffset: Int get() = textRange.endOffset

