// Stand-in for the host IDE's live templates: only the members this code calls. A template is a sequence of text
// and variable segments; an inline template (from a template builder) replaces ranges of a file instead.
package com.intellij.codeInsight.template

import com.intellij.openapi.util.TextRange

abstract class Template {
  /** A text segment (name null) or a variable segment with its expression, default and whether it stops. */
  class Segment(val text: String?, val name: String?, val expression: Expression?, val defaultValue: Expression?, val alwaysStopAt: Boolean)

  /** A range of the file replaced by a variable's value, or by the value of the variable it depends on. */
  class Replacement(val range: TextRange, val name: String, val expression: Expression?, val dependantName: String?, val alwaysStopAt: Boolean)

  internal val segments: MutableList<Segment> = mutableListOf()
  internal var replacements: List<Replacement>? = null

  fun addTextSegment(text: String) {
    segments += Segment(text, null, null, null, false)
  }

  fun addVariable(name: String, expression: Expression?, defaultValue: Expression?, isAlwaysStopAt: Boolean): Variable {
    segments += Segment(null, name, expression, defaultValue, isAlwaysStopAt)
    return Variable(name)
  }

  /** The name of the [index]-th variable segment. */
  fun getSegmentName(index: Int): String =
    replacements?.get(index)?.name ?: segments.filter { it.name != null }[index].name!!

  class Variable(val name: String)
}
