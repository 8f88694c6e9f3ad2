// Stand-in for the host IDE's editor hints: only the members this code calls. Hints print to standard output.
package com.intellij.codeInsight.hint

import com.intellij.openapi.editor.Editor

open class HintManager {
  fun showErrorHint(editor: Editor, text: String) = println(text)

  fun showInformationHint(editor: Editor, text: String) = println(text)

  companion object {
    const val ABOVE: Short = 1

    private val instance: HintManager = HintManagerImpl()

    @JvmStatic
    fun getInstance(): HintManager = instance
  }
}
