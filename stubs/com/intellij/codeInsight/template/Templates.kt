// Stand-in for the host IDE's live templates: only the members this code calls.
// Headless there is no one to edit the template's fields: each variable gets the value of its expression (or of its
// default value), the expanded text is inserted at the caret, and the listener hears that the template finished.
package com.intellij.codeInsight.template

import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.codeInsight.template.impl.TemplateState
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

abstract class Template

interface Result {
  fun equalsToText(text: String, context: PsiElement): Boolean

  fun handleFocused(psiFile: PsiFile, document: Document, segmentStart: Int, segmentEnd: Int)
}

class TextResult(val text: String) : Result {
  override fun equalsToText(text: String, context: PsiElement): Boolean = text == this.text

  override fun handleFocused(psiFile: PsiFile, document: Document, segmentStart: Int, segmentEnd: Int) {}

  override fun toString(): String = text
}

interface ExpressionContext {
  /** The value the variable [name] has so far, or null when it has none yet. */
  fun getVariableValue(name: String): TextResult?
}

abstract class Expression {
  abstract fun calculateResult(context: ExpressionContext): Result?
}

/** A function that template expressions call by name, registered as a `liveTemplateMacro` extension. */
abstract class Macro {
  abstract fun getName(): String

  abstract fun calculateResult(params: Array<Expression>, context: ExpressionContext): Result?

  companion object {
    private val EP_NAME = ExtensionPointName<Macro>("com.intellij.liveTemplateMacro")

    fun find(name: String): Macro? = EP_NAME.extensionList.find { it.getName() == name }
  }
}

interface TemplateEditingListener {
  fun beforeTemplateFinished(state: TemplateState, template: Template?) {}

  fun templateFinished(template: Template, brokenOff: Boolean)

  fun templateCancelled(template: Template?) {}
}

abstract class TemplateEditingAdapter : TemplateEditingListener {
  override fun templateFinished(template: Template, brokenOff: Boolean) {}
}

class TemplateManager(private val project: Project) {
  fun startTemplate(editor: Editor, template: Template) = startTemplate(editor, template, null)

  /** Inserts [template] at the editor's caret, puts the caret at its end ($END$), and tells [listener]. */
  fun startTemplate(editor: Editor, template: Template, listener: TemplateEditingListener?) {
    val state = TemplateState(editor, template as TemplateImpl)
    val (text, end) = state.expand()
    val offset = editor.caretModel.offset
    editor.document.insertString(offset, text)
    PsiDocumentManager.getInstance(project).commitDocument(editor.document)
    editor.caretModel.moveToOffset(offset + end)
    listener?.beforeTemplateFinished(state, template)
    listener?.templateFinished(template, false)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): TemplateManager = TemplateManager(project)
  }
}
