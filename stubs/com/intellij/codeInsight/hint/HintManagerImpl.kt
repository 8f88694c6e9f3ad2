// Stand-in for the host IDE's editor hints: only the members this code calls. A hint prints its text to standard
// output.
package com.intellij.codeInsight.hint

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.VisualPosition
import com.intellij.ui.LightweightHint
import java.awt.Point
import javax.swing.JLabel

class HintManagerImpl : HintManager() {
  fun showEditorHint(hint: LightweightHint, editor: Editor, point: Point, flags: Int, timeout: Int, reviveOnEditorChange: Boolean,
                     constraint: Short) {
    println((hint.component as? JLabel)?.text ?: hint.component.toString())
  }

  companion object {
    /**
     * A column and line, not pixel coordinates.
     */
    @JvmStatic
    fun getHintPosition(hint: LightweightHint, editor: Editor, position: VisualPosition, constraint: Short): Point =
      Point(position.column, position.line)
  }
}
