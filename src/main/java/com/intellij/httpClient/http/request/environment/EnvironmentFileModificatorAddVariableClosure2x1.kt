package com.intellij.httpClient.http.request.environment

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.impl.TemplateState
import kotlinx.coroutines.CompletableDeferred

/**
 * Listens to the `var` template of [EnvironmentFileModificator.addVariable]: completes with the variable's name
 * (VAR_NAME) when the template finishes, or with null when it is broken off or cancelled.
 */
internal class EnvironmentFileModificatorAddVariableClosure2x1(private val deferred: CompletableDeferred<String?>) : TemplateEditingAdapter() {
  /**
   * Set in beforeTemplateFinished, the only hook with the template state, and read in
   * templateFinished.
   */
  private var name: String? = null

  override fun beforeTemplateFinished(state: TemplateState, template: Template?) {
    name = state.getVariableValue("VAR_NAME")?.text
  }

  override fun templateFinished(template: Template, brokenOff: Boolean) {
    // Broken off counts as not added. complete() ignores a second call, so a later cancel changes
    // nothing.
    deferred.complete(if (brokenOff) null else name)
  }

  override fun templateCancelled(template: Template?) {
    deferred.complete(null)
  }
}
