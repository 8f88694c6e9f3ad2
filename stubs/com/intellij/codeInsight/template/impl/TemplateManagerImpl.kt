// Stand-in for the host IDE's template manager: only the members this code calls. A template runs to its end at
// once, as if the user accepted at every stop the value offered (the variable's expression, else its default, else,
// for an inline template, the text it replaces); then the document is committed and the listener hears that the
// template finished.
package com.intellij.codeInsight.template.impl

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingListener
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager

class TemplateManagerImpl(private val project: Project) : TemplateManager() {
  override fun startTemplate(editor: Editor, template: Template, listener: TemplateEditingListener?) {
    val document = editor.document
    val segmentRanges = mutableListOf<TextRange>()
    val replacements = template.replacements
    if (replacements != null) {
      val text = document.text
      val values = mutableMapOf<String, String>()
      replacements.filter { it.dependantName == null }.forEach { r ->
        values.getOrPut(r.name) { r.expression?.calculateResult()?.toString() ?: r.range.substring(text) }
      }
      var shift = 0
      for (r in replacements) {
        val value = values[r.name] ?: r.dependantName?.let(values::get) ?: r.range.substring(text)
        val start = r.range.startOffset + shift
        document.replaceString(start, r.range.endOffset + shift, value)
        segmentRanges += TextRange(start, start + value.length)
        shift += value.length - (r.range.endOffset - r.range.startOffset)
      }
    }
    else {
      val offset = editor.caretModel.offset
      val text = StringBuilder()
      for (segment in template.segments) {
        if (segment.name == null) {
          text.append(segment.text)
          continue
        }
        val start = offset + text.length
        text.append((segment.expression ?: segment.defaultValue)?.calculateResult()?.toString() ?: "")
        segmentRanges += TextRange(start, offset + text.length)
      }
      document.insertString(offset, text)
      editor.caretModel.moveToOffset(offset + text.length)
    }
    val state = TemplateState(editor, template, segmentRanges)
    editor.putUserData(STATE_KEY, state)
    try {
      project.messageBus.syncPublisher(TEMPLATE_STARTED_TOPIC).templateStarted(state)
      PsiDocumentManager.getInstance(project).commitDocument(document)
    }
    finally {
      editor.putUserData(STATE_KEY, null)
    }
    listener?.templateFinished(template, false)
  }

  override fun getActiveTemplate(editor: Editor): Template? = getTemplateState(editor)?.template

  companion object {
    private val STATE_KEY = Key.create<TemplateState>("template.state")

    @JvmStatic
    fun getTemplateState(editor: Editor): TemplateState? = editor.getUserData(STATE_KEY)
  }
}
