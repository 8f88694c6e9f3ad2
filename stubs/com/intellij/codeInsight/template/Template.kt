// Stand-in for the host IDE's live templates: only the members this code calls. The templates are those of the
// `defaultLiveTemplates` files named in plugin.xml (`<templateSet group><template name value><variable name
// defaultValue/>`); starting one inserts its text at the caret with each variable at its default value and the caret
// where `$END$` stands.
package com.intellij.codeInsight.template

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

class Template(val key: String, val groupName: String, val string: String, val variableDefaults: Map<String, String>) {
  /** The text the template inserts, and the offset of its end in that text. */
  fun expand(): Pair<String, Int> {
    var text = string
    variableDefaults.forEach { (name, value) -> text = text.replace("\$$name\$", value) }
    text = text.replace("\$SELECTION\$", "")
    val end = text.indexOf("\$END\$")
    return if (end < 0) text to text.length else text.replace("\$END\$", "") to end
  }
}

class TemplateManager {
  fun startTemplate(editor: Editor, template: Template) {
    val (text, end) = template.expand()
    val offset = editor.caretModel.offset
    editor.document.insertString(offset, text)
    editor.caretModel.moveToOffset(offset + end)
  }

  companion object {
    private val instance = TemplateManager()

    @JvmStatic
    fun getInstance(project: Project): TemplateManager = instance
  }
}
