// Stand-in for the host IDE's template manager: only the members this code calls. It knows the template running in
// an editor (see Template.kt).
package com.intellij.codeInsight.template.impl

import com.intellij.codeInsight.template.TemplateManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

class TemplateManagerImpl(project: Project) : TemplateManager(project) {
  companion object {
    private val STATE_KEY = Key.create<TemplateState>("template.state")

    @JvmStatic
    fun getTemplateState(editor: Editor): TemplateState? = editor.getUserData(STATE_KEY)

    internal fun setTemplateState(editor: Editor, state: TemplateState?) = editor.putUserData(STATE_KEY, state)
  }
}
