// Stand-in for the host IDE's highlight manager: only the members this code calls. A highlight is a range
// highlighter over the editor's document; nothing paints it.
package com.intellij.codeInsight.highlighting

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project

class HighlightManager private constructor() {
  fun addOccurrenceHighlight(editor: Editor, start: Int, end: Int, attributesKey: TextAttributesKey, flags: Int,
                             outHighlighters: MutableCollection<in RangeHighlighter>?) {
    val highlighter = RangeHighlighter(null, editor.document, start, end)
    outHighlighters?.add(highlighter)
  }

  fun removeSegmentHighlighter(editor: Editor, highlighter: RangeHighlighter): Boolean {
    val valid = highlighter.isValid
    highlighter.dispose()
    return valid
  }

  companion object {
    private val INSTANCE = HighlightManager()

    @JvmStatic
    fun getInstance(project: Project): HighlightManager = INSTANCE
  }
}
