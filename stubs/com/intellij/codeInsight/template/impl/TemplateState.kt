// Stand-in for the host IDE's state of a running template: only the members this code calls.
package com.intellij.codeInsight.template.impl

import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Macro
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TextResult
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange

/**
 * A template being expanded: the values of its variables and the ranges of its segments in the document. Expressions
 * of a template from the settings are string literals ("text"), names of other variables, or macro calls
 * (name(arguments)); a variable whose expression is empty takes its default value.
 */
class TemplateState(val editor: Editor, val template: Template) : ExpressionContext {
  private val values = LinkedHashMap<String, TextResult>()
  internal val segmentRanges = mutableListOf<TextRange>()

  val segmentsCount: Int get() = segmentRanges.size

  fun getSegmentRange(index: Int): TextRange = segmentRanges[index]

  override fun getVariableValue(name: String): TextResult? = values[name]

  internal fun setValue(name: String, value: String) {
    values[name] = TextResult(value)
  }

  /** The text of a template from the settings with every variable replaced by its value, and the offset of $END$ in it. */
  fun expand(): Pair<String, Int> {
    val template = template as TemplateImpl
    for (variable in template.variables) {
      val expression = parse(variable.expressionString.ifBlank { variable.defaultValueString })
      values[variable.name] = TextResult(expression?.calculateResult(this)?.toString().orEmpty())
    }
    val text = StringBuilder()
    var end = -1
    for ((i, part) in template.string.split('$').withIndex()) {
      when {
        i % 2 == 0 -> text.append(part)
        part.isEmpty() -> text.append('$')
        part == "END" -> end = text.length
        else -> text.append(values[part]?.text.orEmpty())
      }
    }
    return text.toString() to if (end < 0) text.length else end
  }

  private fun parse(text: String): Expression? {
    val source = text.trim()
    if (source.isEmpty()) return null
    if (source.length >= 2 && source.startsWith('"') && source.endsWith('"')) {
      val value = source.substring(1, source.length - 1).replace("\\\"", "\"").replace("\\\\", "\\")
      return object : Expression() {
        override fun calculateResult(context: ExpressionContext): Result = TextResult(value)
      }
    }
    val call = Regex("""(\w+)\((.*)\)""").matchEntire(source)
    if (call != null) {
      val macro = Macro.find(call.groupValues[1]) ?: error("Unknown template macro ${call.groupValues[1]}")
      val params = call.groupValues[2].split(',').mapNotNull { parse(it) }.toTypedArray()
      return object : Expression() {
        override fun calculateResult(context: ExpressionContext): Result? = macro.calculateResult(params, context)
      }
    }
    return VariableNode(source)
  }
}
