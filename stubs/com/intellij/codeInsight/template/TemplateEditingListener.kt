// Stand-in for the host IDE's template listeners: only the members this code calls.
package com.intellij.codeInsight.template

import com.intellij.codeInsight.template.impl.TemplateState

interface TemplateEditingListener {
  fun beforeTemplateFinished(state: TemplateState, template: Template?) {}

  fun templateFinished(template: Template, brokenOff: Boolean)

  fun templateCancelled(template: Template?) {}
}

abstract class TemplateEditingAdapter : TemplateEditingListener {
  override fun templateFinished(template: Template, brokenOff: Boolean) {}
}

fun interface TemplateManagerListener {
  fun templateStarted(state: TemplateState)
}
