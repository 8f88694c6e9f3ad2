// Stand-in for the host IDE's state of a running template: only the members this code calls.
package com.intellij.codeInsight.template.impl

import com.intellij.codeInsight.template.Template
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange

class TemplateState(val editor: Editor, val template: Template, private val segmentRanges: List<TextRange>) {
  val segmentsCount: Int get() = segmentRanges.size

  fun getSegmentRange(index: Int): TextRange = segmentRanges[index]
}
