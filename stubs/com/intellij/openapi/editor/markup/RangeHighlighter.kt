// Stand-in for the host IDE's editor markup: only the members this code calls.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.ex.MarkupModelEx
import java.awt.Graphics
import java.awt.Rectangle
import java.awt.event.MouseEvent

/**
 * A range of a document, moving with its edits, with what the editor shows beside it or over it; disposed, it leaves its
 * markup model.
 */
class RangeHighlighter(private val model: MarkupModelEx?, document: Document, startOffset: Int, endOffset: Int) : RangeMarker(document, startOffset, endOffset) {
  var lineMarkerRenderer: LineMarkerRenderer? = null
  var gutterIconRenderer: GutterIconRenderer? = null

  override fun dispose() {
    model?.allHighlighters?.remove(this)
    super.dispose()
  }

  /** Whether [offset] is inside the highlighter or at one of its ends. */
  fun contains(offset: Int): Boolean = offset in startOffset..endOffset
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
