// Stand-in for the host IDE's JavaScript refactoring events: only the members this code calls.
package com.intellij.lang.javascript.refactoring.util

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

/** Runs the refactoring (the host also tells its refactoring listeners, which nothing here registers). */
fun <T> invokeWithRefactoringEvent(project: Project, refactoringId: String, element: PsiElement, refactoring: () -> T): T = refactoring()
