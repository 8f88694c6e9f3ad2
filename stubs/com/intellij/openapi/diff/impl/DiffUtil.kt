// Stand-in for the host IDE's diff helpers: only the members this code calls. There are no diff editors here.
package com.intellij.openapi.diff.impl

import com.intellij.openapi.editor.Editor

object DiffUtil {
  @JvmStatic
  fun isDiffEditor(editor: Editor): Boolean = false
}
