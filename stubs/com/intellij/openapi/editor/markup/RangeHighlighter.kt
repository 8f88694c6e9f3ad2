// Stand-in for the host IDE's editor markup: only the members this code calls.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.MarkupModelEx
import java.awt.Graphics
import java.awt.Rectangle
import java.awt.event.MouseEvent

/** A range of a document with what the editor shows beside it; disposed, it leaves its markup model. */
class RangeHighlighter(private val model: MarkupModelEx, val startOffset: Int, val endOffset: Int) {
  var lineMarkerRenderer: LineMarkerRenderer? = null
  var gutterIconRenderer: GutterIconRenderer? = null

  fun dispose() {
    model.allHighlighters.remove(this)
  }
}

interface LineMarkerRenderer {
  fun paint(editor: Editor, g: Graphics, r: Rectangle)
}

interface LineMarkerRendererEx : LineMarkerRenderer {
  enum class Position { RIGHT, LEFT, CUSTOM }

  fun getPosition(): Position
}

interface ActiveGutterRenderer : LineMarkerRenderer {
  fun doAction(editor: Editor, e: MouseEvent)
}
