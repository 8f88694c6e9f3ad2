// Stand-in for the host IDE's inspections: only the members this code calls.
// An inspection's visitor is run over every element of a file (processFile) and the problems it registers are kept.
package com.intellij.codeInspection

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.PsiTreeUtil

interface LocalQuickFix {
  fun getFamilyName(): String

  fun applyFix(project: Project, descriptor: ProblemDescriptor)
}

class ProblemDescriptor(val psiElement: PsiElement, val descriptionTemplate: String, val fixes: List<LocalQuickFix>)

class ProblemsHolder(val file: PsiFile, val isOnTheFly: Boolean) {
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
    val holder = ProblemsHolder(file, true)
    val visitor = buildVisitor(holder, true)
    PsiTreeUtil.findChildrenOfType(file, PsiElement::class.java).forEach { it.accept(visitor) }
    return holder.results
  }
}

/** A fix of the problem at one element, offered as a quick fix and as an intention in the editor. */
abstract class LocalQuickFixAndIntentionActionOnPsiElement(element: PsiElement) : LocalQuickFix, IntentionAction {
  private val pointer: SmartPsiElementPointer<PsiElement> = element.createSmartPointer()

  val startElement: PsiElement get() = pointer.dereference()!!

  abstract fun invoke(project: Project, file: PsiFile, editor: Editor?, startElement: PsiElement, endElement: PsiElement)

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile): Boolean = pointer.dereference() != null

  override fun invoke(project: Project, editor: Editor?, file: PsiFile) = invoke(project, file, editor, startElement, startElement)

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) =
    invoke(project, startElement.containingFile, null, startElement, startElement)

  override fun startInWriteAction(): Boolean = true

  open fun generatePreview(project: Project, editor: Editor, file: PsiFile): com.intellij.codeInsight.intention.preview.IntentionPreviewInfo? = null
}
