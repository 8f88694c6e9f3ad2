/*
 * Evaluates XPath expressions against script-facing XML DOM wrappers and turns the raw results
 * into wrapper objects. The static xpath entry point unpacks polyglot arguments and delegates to
 * evaluateXpathExpression. That method routes node results through asXmlDomElement, which reuses
 * wrappers cached per document. containsRecursive searches a node list depth-first for one node.
 */
package com.intellij.httpClient.http.request.run.js.graalvm.dom.xml

import javax.xml.xpath.XPathEvaluationResult.XPathResultType.ANY
import javax.xml.xpath.XPathEvaluationResult.XPathResultType.BOOLEAN
import javax.xml.xpath.XPathEvaluationResult.XPathResultType.NODE
import javax.xml.xpath.XPathEvaluationResult.XPathResultType.NODESET
import javax.xml.xpath.XPathEvaluationResult.XPathResultType.NUMBER
import javax.xml.xpath.XPathEvaluationResult.XPathResultType.STRING
import javax.xml.xpath.XPathFactory
import javax.xml.xpath.XPathNodes

import kotlin.jvm.JvmStatic

import org.graalvm.polyglot.Value
import org.w3c.dom.Node
import org.w3c.dom.NodeList

class XmlUtils {
  companion object {
    // @returns string | boolean | number | Element | Element[] | null;
    @JvmStatic
    fun xpath(vararg arguments: Value): Any? {
      // A missing or unconvertible argument makes the call return null instead of throwing.
      val element = arguments.getOrNull(0)?.asProxyObject<XmlDomElement>() ?: return null
      val xPathExpression = arguments.getOrNull(1)?.asString() ?: return null
      // An element with no owning document is accepted only when it is itself the document
      // wrapper.
      val document = element.document ?: element as? XmlDomDocument ?: return null
      // Passing true keeps a one-node match as a list, so script callers get a consistent shape.
      return evaluateXpathExpression(xPathExpression, element, document, true)
    }

    internal fun evaluateXpathExpression(xPathExpression: String, element: XmlDomElement, document: XmlDomDocument, isXpath: Boolean = false): Any? {
      val xPath = XPathFactory.newInstance().newXPath()
      val result = xPath.evaluateExpression(xPathExpression, element.element) ?: return null
      return when (result.type()) {
        NODE -> {
          val node = result.value() as? Node
          node?.asXmlDomElement(document)
        }
        NODESET -> {
          val nodeSet = result.value() as? XPathNodes ?: return null
          val nodes = mutableListOf<Node>()
          // With isXpath false, exactly one match is unwrapped: one match gives an element, while
          // zero or two matches give an XmlDomList.
          if (nodeSet.size() == 1 && !isXpath) {
            nodeSet[0].asXmlDomElement(document)
          }
          else {
            nodeSet.forEach { node -> nodes.add(node) }
            XmlDomList(document, nodes)
          }
        }
        BOOLEAN,
        NUMBER,
        STRING,
        ANY -> result.value()
        else -> null
      }
    }
  }
}

fun Node?.asXmlDomElement(document: XmlDomDocument): XmlDomElement? {
  // getOrPut returns the already cached wrapper for a node seen before, so repeated lookups share
  // one wrapper.
  return if (this != null) document.cache.getOrPut(this) { XmlDomElement(document, this) } as XmlDomElement else null
}

/**
 * Each child is compared before its own children are searched, so a match at any depth returns
 * true.
 */
fun NodeList.containsRecursive(otherNode: Node): Boolean {
  for (i in 0..<this.length) {
    val childNode = this.item(i) ?: continue
    if (childNode == otherNode) return true
    if (childNode.childNodes.containsRecursive(otherNode)) return true
  }
  return false
}
