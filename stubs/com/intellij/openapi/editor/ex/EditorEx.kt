// Stand-in for the host IDE's extended editor: only the members this code calls. The markup model keeps its
// highlighters in a list; the gutter is a plain component that finds the gutter icon painted at a point.
package com.intellij.openapi.editor.ex

import com.intellij.codeInsight.daemon.GutterMark
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.util.Processor
import java.awt.Point
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent

interface EditorEx : Editor {
  val gutterComponentEx: EditorGutterComponentEx

  val scrollPane: javax.swing.JScrollPane
}

abstract class EditorGutterComponentEx : JComponent() {
  abstract fun getGutterRenderer(point: Point): GutterMark?

  /** The gutter paints nothing here. */
  fun setPaintBackground(value: Boolean) {}
}

class MarkupModelEx(private val document: Document) {
  val allHighlighters: MutableList<RangeHighlighter> = CopyOnWriteArrayList()

  /**
   * Layer and attributes are ignored here; the platform's highlighter keeps both.
   */
  fun addLineHighlighter(line: Int, layer: Int, attributes: Any?): RangeHighlighter =
    RangeHighlighter(this, document, document.getLineStartOffset(line), document.getLineEndOffset(line)).also { allHighlighters += it }

  fun processRangeHighlightersOverlappingWith(start: Int, end: Int, processor: Processor<in RangeHighlighter>): Boolean =
    allHighlighters.filter { it.startOffset <= end && it.endOffset >= start }.all { processor.process(it) }
}

/** The gutter of an editor: lines are [Editor.getLineHeight] high; the icon of a line is that of its highlighter. */
class EditorGutterComponentImpl(private val editor: Editor) : EditorGutterComponentEx() {
  init {
    layout = null
  }

  override fun getGutterRenderer(point: Point): GutterMark? = editor.markupModel.allHighlighters.firstOrNull {
    // Turns y into a document line by a fixed line height, so folded lines are not skipped as in
    // the platform's gutter.
    it.gutterIconRenderer != null && editor.document.getLineNumber(it.startOffset) == point.y / editor.lineHeight
  }?.gutterIconRenderer
}
