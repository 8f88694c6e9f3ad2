// Stand-in for the host IDE's live template settings: only the members this code calls. See Template.kt.
package com.intellij.codeInsight.template.impl

import com.intellij.codeInsight.template.Template
import com.intellij.openapi.extensions.PluginDescriptor
import javax.xml.parsers.DocumentBuilderFactory

class TemplateSettings private constructor() {
  private val templates: List<Template> by lazy {
    PluginDescriptor.extensions("com.intellij.defaultLiveTemplates").flatMap { extension ->
      val stream = TemplateSettings::class.java.getResourceAsStream(extension.getValue("file")) ?: error("No templates ${extension["file"]}")
      val set = stream.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
      val nodes = set.getElementsByTagName("template")
      (0 until nodes.length).map { nodes.item(it) as org.w3c.dom.Element }.map { element ->
        val variables = element.getElementsByTagName("variable")
        Template(element.getAttribute("name"), set.getAttribute("group"), element.getAttribute("value"),
                 (0 until variables.length).map { variables.item(it) as org.w3c.dom.Element }
                   .associate { it.getAttribute("name") to it.getAttribute("defaultValue").removeSurrounding("\"") })
      }
    }
  }

  fun getTemplate(key: String, group: String): Template? = templates.firstOrNull { it.key == key && it.groupName == group }

  companion object {
    private val instance = TemplateSettings()

    @JvmStatic
    fun getInstance(): TemplateSettings = instance
  }
}
