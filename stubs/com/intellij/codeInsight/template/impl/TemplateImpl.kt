// Stand-in for the host IDE's live template model: only the members this code calls.
// Templates come from the XML files that plugin.xml names in `defaultLiveTemplates`: a `templateSet` of `template`
// elements (name, value, `variable` children with name, expression, defaultValue, alwaysStopAt).
package com.intellij.codeInsight.template.impl

import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.Template
import com.intellij.openapi.extensions.PluginDescriptor

class Variable(val name: String, var expressionString: String, var defaultValueString: String, private var alwaysStopAt: Boolean) {
  fun isAlwaysStopAt(): Boolean = alwaysStopAt

  fun setAlwaysStopAt(value: Boolean) {
    alwaysStopAt = value
  }
}

class TemplateImpl(val key: String, val groupName: String, val string: String, val variables: List<Variable>) : Template() {
  constructor(key: String, group: String) : this(key, group, "", emptyList())

  fun copy(): TemplateImpl =
    TemplateImpl(key, groupName, string, variables.map { Variable(it.name, it.expressionString, it.defaultValueString, it.isAlwaysStopAt()) })
}

/** A reference to the value of another template variable. */
class VariableNode(val name: String) : Expression() {
  override fun calculateResult(context: ExpressionContext): Result? = context.getVariableValue(name)
}

class TemplateSettings private constructor() {
  private val templates: List<TemplateImpl> by lazy {
    // Only templates bundled through defaultLiveTemplates extensions are loaded, once and lazily,
    // while the IDE's settings also hold user-defined templates.
    PluginDescriptor.allExtensions.filter { it["ep"] == "com.intellij.defaultLiveTemplates" }.flatMap { read(it.getValue("file")) }
  }

  fun getTemplate(key: String, group: String): TemplateImpl? = templates.find { it.key == key && it.groupName == group }

  private fun read(file: String): List<TemplateImpl> {
    val stream = TemplateSettings::class.java.getResourceAsStream(file) ?: error("live templates $file are not on the class path")
    val set = stream.use { javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
    val group = set.getAttribute("group")
    // Each template's description, options and context children are not read here, though the IDE
    // reads them.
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
