package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil

/**
 * Reports once how a template ended: finished without break-off gives true; broken off, cancelled, or its editor
 * disposed first gives false.
 */
class TemplateFinishAdapter(private val onFinish: (Boolean) -> Unit) : TemplateEditingAdapter() {
  private var finished = false

  override fun templateFinished(template: Template, brokenOff: Boolean) = finish(!brokenOff)

  override fun templateCancelled(template: Template?) = finish(false)

  fun registerStateDisposer(editor: Editor) {
    EditorUtil.disposeWithEditor(editor) { finish(false) }
  }

  private fun finish(success: Boolean) {
    // Only the first outcome is reported. A template that finishes and then has its editor
    // disposed still reports just true.
    if (finished) return
    finished = true
    onFinish(success)
  }
}
