/*
 * Exposes a W3C DOM node to GraalVM scripts as a JavaScript-style element object. A member read
 * checks a lazily built table of callable methods, then a table of getter/setter properties, then
 * the XmlDomNode base. A write goes to the setter table before falling back to the base, except on
 * Attr nodes, where any write sets the attribute value. Nodes returned to scripts are wrapped
 * against the owning XmlDomDocument, or against this object itself when document is null.
 */
package com.intellij.httpClient.http.request.run.js.graalvm.dom.xml

import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory

import org.graalvm.polyglot.Value
import org.graalvm.polyglot.proxy.ProxyExecutable
import org.graalvm.polyglot.proxy.ProxyObject
import org.w3c.dom.Attr
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.NodeList

internal open class XmlDomElement(override val document: XmlDomDocument?, element: Node) : XmlDomNode(document, element),
                                                                                           ProxyObject {
  /**
   * Lazy, so the map and its closures are built only on first member access; each entry receives
   * the script call's arguments as an array of Value.
   */
  private val functions: Map<String, ProxyExecutable> by lazy {
    mapOf(
      "toJSON" to ProxyExecutable { Unit },
      "setAttributeNode" to ProxyExecutable {
        if (element is Element) {
          element.setAttributeNode((it.first().asProxyObject<XmlDomElement>()).element as Attr)
        }
        else {
          throw IllegalStateException("setAttributeNode() is not supported for this node: $element")
        }
      },
      "getAttribute" to ProxyExecutable {
        @Suppress("UNCHECKED_CAST")
        if (element is Element) {
          val attributeName = it.first().asString()
          val attribute = element.getAttributeNode(attributeName)
          // Yields null when the element has no attribute of that name.
          attribute?.nodeValue
        }
        else {
          throw IllegalStateException("getAttributeNode() is not supported for this node: $element")
        }
      },
      "getAttributeNode" to ProxyExecutable {
        @Suppress("UNCHECKED_CAST")
        if (element is Element) {
          val attributeName = it.first().asString()
          val attribute = element.getAttributeNode(attributeName)
          attribute.asXmlDomElement(this.document ?: this as XmlDomDocument)
        }
        else {
          throw IllegalStateException("getAttributeNode() is not supported for this node: $element")
        }
      },
      "getElementsByClassName" to ProxyExecutable { arguments ->
        val className = arguments.first().asString()
        val xpath = XPathFactory.newInstance().newXPath()
        // The class attribute must equal the given name as a whole string, so an element with
        // class='a b' is not matched by 'a'.
        val nodes = xpath.evaluate(". //*[@class='$className']", element, XPathConstants.NODESET)
        nodes?.let {
          XmlDomList(this.document ?: this as XmlDomDocument, (it as NodeList))
        }
      },
      "getElementsByTagName" to ProxyExecutable { arguments ->
        val className = arguments.first().asString()
        val xpath = XPathFactory.newInstance().newXPath()
        val nodes = xpath.evaluate(". //${className}", element, XPathConstants.NODESET)
        nodes?.let {
          XmlDomList(this.document ?: this as XmlDomDocument, (it as NodeList))
        }
      },
      "hasChildNodes" to ProxyExecutable { element.hasChildNodes() })
  }

  /**
   * Reading id or className when the attribute is absent yields null, and getMember then falls
   * through to super.getMember for that key.
   */
  private val fields = mapOf("id" to FieldHandler(getter = {
                               element.attributes?.getNamedItem("id")?.nodeValue
                             },
                             setter = { createOrModifyAttribute(element, "id", it) }),
                             "className" to FieldHandler(getter = {
                               element.attributes?.getNamedItem("class")?.nodeValue
                             },
                             setter = { createOrModifyAttribute(element, "class", it) }),
                             "tagName" to ReadOnlyFieldHandler(getter = { element.nodeName }))

  /**
   * Updates an existing attribute in place; otherwise creates one through the owning Document and
   * attaches it, doing nothing if no Document is reachable. A null value is stored as null.
   */
  private fun createOrModifyAttribute(element: Node, attributeName: String, v: Value?) {
    val attribute = element.attributes?.getNamedItem(attributeName)
    if (attribute != null) {
      attribute.nodeValue = v?.asString()
    }
    else {
      (document ?: this as? XmlDomDocument)?.element?.let {
        (it as? Document)?.createAttribute(attributeName)?.let {
          it.value = v?.asString()
          element.attributes.setNamedItem(it)
        }
      }
    }
  }

  /**
   * Order matters: a name found in functions shadows a field or base member of the same name.
   */
  override fun getMember(key: String?): Any? = functions[key] ?: fields[key]?.getter?.invoke() ?: super.getMember(key)

  override fun getMemberKeys(): Any {
    TODO("Not yet implemented")
  }

  override fun hasMember(key: String?): Boolean = functions.containsKey(key) || fields.containsKey(key) || super.hasMember(key)

  override fun putMember(key: String?, value: Value?) {
    if (element is Attr) {
      element.value = value?.asString() ?: ""
    }
    else {
      // A known field consumes the write and returns; any other key goes to the base class.
      fields[key]?.setter?.also { it.invoke(value); return }
      super.putMember(key, value)
    }
  }
}
