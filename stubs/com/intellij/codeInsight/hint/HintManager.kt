// Stand-in for the host IDE's editor hints: only the members this code calls. Hints print to standard output.
package com.intellij.codeInsight.hint

import com.intellij.openapi.editor.Editor

class HintManager {
  fun showErrorHint(editor: Editor, text: String) = println(text)

  fun showInformationHint(editor: Editor, text: String) = println(text)

  companion object {
    private val instance = HintManager()

    @JvmStatic
    fun getInstance(): HintManager = instance
  }
}
