// Stand-in for the host IDE's live templates: only the members this code calls. The templates are those of the
// `defaultLiveTemplates` files named in plugin.xml (see TemplateSettings); starting one inserts its text at the caret
// with each variable at the value of its expression (a string literal, another variable's name or a macro call), else
// of its default value, and the caret where `$END$` stands. A template built in code is a sequence of text and
// variable segments; an inline template (from a template builder) replaces ranges of a file instead. A template runs
// to its end at once, as if the user accepted at every stop the value offered (the variable's expression, else its
// default, else, for an inline template, the text it replaces); then the document is committed and the listener hears
// that the template is finishing (its values are still there) and has finished.
package com.intellij.codeInsight.template

import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.codeInsight.template.impl.TemplateState
import com.intellij.codeInsight.template.impl.Variable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.util.messages.Topic

abstract class Template {
  /** A text segment (name null) or a variable segment with its expression and default. */
  class Segment(val text: String?, val name: String?, val expression: Expression?, val defaultValue: Expression?)

  /** A range of the file replaced by a variable's value, or by the value of the variable it depends on. */
  class Replacement(val range: TextRange, val name: String, val expression: Expression?, val dependantName: String?)

  internal val segments: MutableList<Segment> = mutableListOf()
  internal var replacements: List<Replacement>? = null

  fun addTextSegment(text: String) {
    segments += Segment(text, null, null, null)
  }

  fun addVariable(name: String, expression: Expression?, defaultValue: Expression?, isAlwaysStopAt: Boolean): Variable {
    segments += Segment(null, name, expression, defaultValue)
    return Variable(name, "", "", isAlwaysStopAt)
  }

  /** The name of the [index]-th variable segment. */
  fun getSegmentName(index: Int): String =
    replacements?.get(index)?.name ?: segments.filter { it.name != null }[index].name!!
}

open class TemplateManager(private val project: Project) {
  fun startTemplate(editor: Editor, template: Template) = startTemplate(editor, template, null)

  fun startTemplate(editor: Editor, template: Template, listener: TemplateEditingListener?) {
    val document = editor.document
    val state = TemplateState(editor, template)
    val replacements = template.replacements
    if (replacements != null) {
      val text = document.text
      replacements.filter { it.dependantName == null }.forEach { r ->
        state.setValue(r.name, r.expression?.calculateResult(state)?.toString() ?: r.range.substring(text))
      }
      var shift = 0
      for (r in replacements) {
        val value = state.getVariableValue(r.name)?.text ?: r.dependantName?.let(state::getVariableValue)?.text ?: r.range.substring(text)
        val start = r.range.startOffset + shift
        document.replaceString(start, r.range.endOffset + shift, value)
        state.segmentRanges += TextRange(start, start + value.length)
        shift += value.length - (r.range.endOffset - r.range.startOffset)
      }
    }
    else {
      val offset = editor.caretModel.offset
      val text = StringBuilder()
      var end = -1
      if (template.segments.isEmpty()) {
        val (expanded, expandedEnd) = state.expand()
        text.append(expanded)
        end = expandedEnd
      }
      for (segment in template.segments) {
        if (segment.name == null) {
          text.append(segment.text)
          continue
        }
        val start = offset + text.length
        val value = (segment.expression ?: segment.defaultValue)?.calculateResult(state)?.toString() ?: ""
        state.setValue(segment.name, value)
        text.append(value)
        state.segmentRanges += TextRange(start, offset + text.length)
      }
      document.insertString(offset, text)
      editor.caretModel.moveToOffset(offset + if (end < 0) text.length else end)
    }
    TemplateManagerImpl.setTemplateState(editor, state)
    try {
      project.messageBus.syncPublisher(TEMPLATE_STARTED_TOPIC).templateStarted(state)
      PsiDocumentManager.getInstance(project).commitDocument(document)
      listener?.beforeTemplateFinished(state, template)
    }
    finally {
      TemplateManagerImpl.setTemplateState(editor, null)
    }
    listener?.templateFinished(template, false)
  }

  fun getActiveTemplate(editor: Editor): Template? = TemplateManagerImpl.getTemplateState(editor)?.template

  companion object {
    @JvmField
    val TEMPLATE_STARTED_TOPIC: Topic<TemplateManagerListener> = Topic("TemplateManagerListener", TemplateManagerListener::class.java)

    @JvmStatic
    fun getInstance(project: Project): TemplateManager = TemplateManagerImpl(project)
  }
}
