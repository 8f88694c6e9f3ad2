// Stand-in for the host IDE's PSI pointer extensions: only the members this code calls.
@file:JvmName("SmartPointersKt")
package com.intellij.psi

fun <E : PsiElement> E.createSmartPointer(): SmartPsiElementPointer<E> = SmartPointerManager.createPointer(this)
