/*
 * Receives console output from JS as a list of [value, format] pairs and routes each one: text to
 * textConsumer, JSON to jsonConsumer, and XML elements or node lists serialized to text. Items are
 * joined by a newline if any string value contains a newline, otherwise by a space, and the last
 * item always ends with a newline.
 */
package com.intellij.httpClient.http.request.run.js.graalvm

import com.intellij.httpClient.http.request.run.js.graalvm.dom.xml.XmlDomElement
import com.intellij.httpClient.http.request.run.js.graalvm.dom.xml.XmlDomList
import com.intellij.httpClient.http.request.run.js.graalvm.dom.xml.serializeXml
import java.io.StringWriter
import javax.xml.transform.Transformer
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.graalvm.polyglot.Value
import org.graalvm.polyglot.proxy.ProxyExecutable
import org.w3c.dom.Node

internal class HttpClientGraalVmLogSupport(
  private val textConsumer: (String) -> Unit,
  private val jsonConsumer: (String) -> Unit,
) : ProxyExecutable {

  @Suppress("unused") // invoked from JS code
  override fun execute(vararg arguments: Value) {
    val consoleArguments = arguments.firstOrNull() ?: return
    // Each element is a two-item array whose second item must be a string naming the format.
    val printables = (0 until consoleArguments.arraySize.toInt()).mapNotNull {
      val element = consoleArguments.getArrayElement(it.toLong())
      element.getArrayElement(0) to element.getArrayElement(1).asString()
    }
    // For example, "a" and "b" print as "a b\n", while "x\ny" and "b" print as "x\ny\n" followed
    // by "b\n".
    val separator = if (printables.any { it.first != null && it.first.isString && it.first.asString().contains("\n") }) "\n" else " "
    printables.forEachIndexed { i, (value, format) ->
      val separatorToUse = if (i == printables.lastIndex) "\n" else separator
      when (format) {
        "text" -> {
          textConsumer("${value?.asString()}$separatorToUse")
        }
        "json" -> {
          jsonConsumer("${value?.asString()}$separatorToUse")
        }
        "xml" -> {
          // XML output is serialized from indent level 0 and gets no separator appended.
          val node = (value.asProxyObject() as XmlDomElement).element
          val writer = StringWriter()
          serializeXml(node, writer, 0)
          textConsumer(writer.toString())
        }
        "xml-list" -> {
          // Each node's serialization loses its last character, and the pieces are joined with
          // ",\n" between "{\n" and "}\n".
          val nodeList = (value.asProxyObject() as XmlDomList).nodeList
          textConsumer(
            nodeList.map {
              val writer = StringWriter()
              serializeXml(it, writer, 0)
              writer.toString().dropLast(1)
            }.joinToString(",\n", "{\n", "}\n") { it }
          )
        }
        else -> error("Unsupported format: $format")
      }
    }
  }

  /**
   * Writes the node through the given Transformer into a string buffer and returns the text.
   */
  private fun transformNodeToString(transformer: Transformer, node: Node): String {
    val writer = StringWriter()
    transformer.transform(DOMSource(node), StreamResult(writer))
    return writer.toString()
  }

}
