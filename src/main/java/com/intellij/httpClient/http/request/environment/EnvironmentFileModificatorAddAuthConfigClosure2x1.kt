package com.intellij.httpClient.http.request.environment

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.impl.TemplateState
import com.intellij.openapi.editor.Editor
import kotlinx.coroutines.CompletableDeferred

/**
 * Listens to the `auth` template of [EnvironmentFileModificator.addAuthConfig]: the id is the template's NAME when it
 * finishes; the editor is completed with the environment file's editor, or with null when the template is broken off
 * or cancelled.
 */
internal class EnvironmentFileModificatorAddAuthConfigClosure2x1(
  private val idDeferred: CompletableDeferred<String>,
  private val editorDeferred: CompletableDeferred<Editor?>,
  private val envEditor: Editor,
) : TemplateEditingAdapter() {
  /**
   * Only this hook gets the template state, so the id is read here. A missing NAME gives an empty
   * id.
   */
  override fun beforeTemplateFinished(state: TemplateState, template: Template?) {
    idDeferred.complete(state.getVariableValue("NAME")?.text.orEmpty())
  }

  override fun templateFinished(template: Template, brokenOff: Boolean) {
    // A broken-off template leaves no editor to continue in, so null is reported.
    editorDeferred.complete(if (brokenOff) null else envEditor)
  }

  override fun templateCancelled(template: Template?) {
    // complete() does nothing on an already completed deferred, so whichever of finish or cancel
    // comes first decides.
    editorDeferred.complete(null)
  }
}
