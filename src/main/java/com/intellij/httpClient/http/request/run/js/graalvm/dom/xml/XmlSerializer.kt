/*
 * Turns DOM trees into text in two ways. XmlSerializer runs a JAXP identity transformer over the
 * node wrapped in a script proxy. serializeXml is a recursive pretty printer that writes elements,
 * text, CDATA, comments and attributes into a StringWriter, adding two spaces of indent per
 * nesting level.
 */
package com.intellij.httpClient.http.request.run.js.graalvm.dom.xml

import java.io.StringWriter
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

import org.graalvm.polyglot.Value
import org.w3c.dom.Attr
import org.w3c.dom.CDATASection
import org.w3c.dom.Comment
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.Text

class XmlSerializer {
  fun serializeToString(value: Value): String? {
    // A null proxy gives null, while a proxy that is not an XmlDomNode throws ClassCastException.
    val element = value.asProxyObject() as XmlDomNode? ?: return null
    val transformerFactory = TransformerFactory.newInstance()
    // A transformer made without a stylesheet copies the source tree to the output unchanged.
    val transformer = transformerFactory.newTransformer()
    val writer = StringWriter()
    transformer.transform(DOMSource(element.element), StreamResult(writer))
    return writer.toString()
  }
}

/**
 * indent is the number of leading spaces for this node, and each child is printed with two more.
 */
fun serializeXml(node: Node, writer: StringWriter, indent: Int) {
  when (node) {
    is Element -> {
      indent(indent, writer)
      writer.append("<${node.tagName}")
      if (node.hasAttributes()) {
        val attributes = mutableListOf<String>()
        for (a in 0..<node.attributes.length) {
          val attr = node.attributes.item(a)
          attributes.add("${attr.nodeName}=\"${attr.nodeValue}\"")
        }
        // The prefix puts one space before the first attribute and the separator one between the
        // rest, so two attributes give ` id="1" x="2"`.
        writer.append(attributes.joinToString(prefix = " ", separator = " ") { it })
      }
      // A parent writes its open tag, its children at indent + 2, and its closing tag at its own
      // indent; a childless element is self-closed, as in `<a/>`.
      if (node.hasChildNodes()) {
        writer.append(">").appendLine()
        for (c in 0..<node.childNodes.length) {
          serializeXml(node.childNodes.item(c), writer, indent + 2)
        }
        indent(indent, writer)
        writer.append("</${node.tagName}>").appendLine()
      }
      else {
        writer.append("/>").appendLine()
      }
    }
    is CDATASection -> {
      // This branch must come before the Text branch, because CDATASection is a subtype of Text
      // and when takes the first type that matches.
      indent(indent, writer)
      writer.append("<![CDATA[${node.data}]]>").appendLine()
    }
    is Text -> {
      // Whitespace-only text, such as the line breaks between tags, is skipped because every
      // printed line already ends with its own newline.
      if (node.data.isBlank()) return
      indent(indent, writer)
      writer.append(node.textContent).appendLine()
    }
    is Document -> {
      // Only the root element is visited, so comments or other nodes beside it at document level
      // are not written.
      writer.appendLine()
      serializeXml(node.documentElement, writer, indent)
    }
    is Comment -> {
      indent(indent, writer)
      writer.append("<!--" + node.textContent + "-->").appendLine()
    }
    is Attr -> {
      indent(indent, writer)
      writer.append("${node.name}=\"${node.value}\"").appendLine()
    }
    else -> TODO()
  }
}

private fun indent(indent: Int, writer: StringWriter) {
  // The range is empty when indent is 0 or less, so nothing is written.
  for (i in 1..indent) {
    writer.append(" ")
  }
}
