// Stand-in for the host IDE's live template model: only the members this code calls.
// Templates come from the XML files that plugin.xml names in `defaultLiveTemplates`: a `templateSet` of `template`
// elements (name, value, `variable` children with name, expression, defaultValue, alwaysStopAt).
package com.intellij.codeInsight.template.impl

import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Macro
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TextResult
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.PluginDescriptor

class Variable(val name: String, var expressionString: String, var defaultValueString: String, private var alwaysStopAt: Boolean) {
  fun isAlwaysStopAt(): Boolean = alwaysStopAt

  fun setAlwaysStopAt(value: Boolean) {
    alwaysStopAt = value
  }
}

class TemplateImpl(val key: String, val groupName: String, val string: String, val variables: List<Variable>) : Template() {
  fun copy(): TemplateImpl =
    TemplateImpl(key, groupName, string, variables.map { Variable(it.name, it.expressionString, it.defaultValueString, it.isAlwaysStopAt()) })
}

/** A reference to the value of another template variable. */
class VariableNode(val name: String, private val initialValue: Expression?) : Expression() {
  override fun calculateResult(context: ExpressionContext): Result? = context.getVariableValue(name) ?: initialValue?.calculateResult(context)
}

class TemplateSettings private constructor() {
  private val templates: List<TemplateImpl> by lazy {
    PluginDescriptor.allExtensions.filter { it["ep"] == "com.intellij.defaultLiveTemplates" }.flatMap { read(it.getValue("file")) }
  }

  fun getTemplate(key: String, group: String): TemplateImpl? = templates.find { it.key == key && it.groupName == group }

  private fun read(file: String): List<TemplateImpl> {
    val stream = TemplateSettings::class.java.getResourceAsStream(file) ?: error("live templates $file are not on the class path")
    val set = stream.use { javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
    val group = set.getAttribute("group")
    return set.children("template").map { template ->
      TemplateImpl(template.getAttribute("name"), group, template.getAttribute("value"), template.children("variable").map {
        Variable(it.getAttribute("name"), it.getAttribute("expression"), it.getAttribute("defaultValue"), it.getAttribute("alwaysStopAt") == "true")
      })
    }
  }

  private fun org.w3c.dom.Element.children(tag: String): List<org.w3c.dom.Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<org.w3c.dom.Element>().filter { it.tagName == tag }

  companion object {
    private val instance = TemplateSettings()

    @JvmStatic
    fun getInstance(): TemplateSettings = instance
  }
}

/**
 * A template being expanded. Expressions are string literals ("text"), names of other variables, or macro calls
 * (name(arguments)); a variable whose expression is empty takes its default value.
 */
class TemplateState(val editor: Editor, private val template: TemplateImpl) : ExpressionContext {
  private val values = LinkedHashMap<String, TextResult>()

  override fun getVariableValue(name: String): TextResult? = values[name]

  /** The template's text with every variable replaced by its value, and the offset of $END$ in it. */
  fun expand(): Pair<String, Int> {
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
    return VariableNode(source, null)
  }
}
