// Stand-in for the host IDE's JavaScript refactoring listeners: only the members this code calls.
package com.intellij.lang.javascript.refactoring.util

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

/** Refactoring listeners are not rebuilt: nothing listens. */
fun beforeRefactoring(project: Project, refactoringId: String, element: PsiElement?) {}

fun afterRefactoring(project: Project, refactoringId: String, vararg elements: PsiElement?) {}
