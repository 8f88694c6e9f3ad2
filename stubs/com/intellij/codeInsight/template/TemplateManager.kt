// Stand-in for the host IDE's template manager: only the members this code calls.
package com.intellij.codeInsight.template

import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

abstract class TemplateManager {
  abstract fun startTemplate(editor: Editor, template: Template, listener: TemplateEditingListener?)

  abstract fun getActiveTemplate(editor: Editor): Template?

  companion object {
    @JvmField
    val TEMPLATE_STARTED_TOPIC: Topic<TemplateManagerListener> = Topic("TemplateManagerListener", TemplateManagerListener::class.java)

    @JvmStatic
    fun getInstance(project: Project): TemplateManager = TemplateManagerImpl(project)
  }
}
