// Stand-in for the host IDE's editor utilities: only the members this code calls.
package com.intellij.openapi.editor.ex.util

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory

object EditorUtil {
  /** Runs [action] when [editor] is released. */
  @JvmStatic
  fun disposeWithEditor(editor: Editor, action: () -> Unit) {
    EditorFactory.getInstance().onRelease(editor, Runnable(action))
  }
}
