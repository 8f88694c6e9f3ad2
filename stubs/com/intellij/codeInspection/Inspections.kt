// Stand-in for the host IDE's inspections: only the members this code calls.
// An inspection's visitor is run over every element of a file (processFile) and the problems it registers are kept.
package com.intellij.codeInspection

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil

interface LocalQuickFix {
  fun getFamilyName(): String

  fun applyFix(project: Project, descriptor: ProblemDescriptor)
}

/**
 * A plain class with fixed fields here; in the IntelliJ Platform, ProblemDescriptor is an
 * interface.
 */
class ProblemDescriptor(val psiElement: PsiElement, val descriptionTemplate: String, val fixes: List<LocalQuickFix>)

class ProblemsHolder(val file: PsiFile) {
  val project: Project get() = file.project
  val results: MutableList<ProblemDescriptor> = mutableListOf()

  fun registerProblem(element: PsiElement, descriptionTemplate: String, vararg fixes: LocalQuickFix) {
    results += ProblemDescriptor(element, descriptionTemplate, fixes.toList())
  }
}

abstract class LocalInspectionTool {
  abstract fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor

  /** Visits each element of [file] and returns the problems found, as the host's inspection pass does. */
  fun processFile(file: PsiFile): List<ProblemDescriptor> {
    val holder = ProblemsHolder(file)
    val visitor = buildVisitor(holder, true)
    PsiTreeUtil.findChildrenOfType(file, PsiElement::class.java).forEach { it.accept(visitor) }
    return holder.results
  }
}
