/*
 * Exposes a W3C DOM node to GraalVM scripts as a proxy object, and also implements Node itself by
 * passing each call straight to the wrapped node. A script reads a name through getMember, which
 * tries the method table, then the node-type constants, then the field getters. A script write
 * goes through putMember and reaches only fields that have a setter. Node arguments from scripts
 * are unwrapped by casting their proxy to XmlDomElement and taking its element. Nodes returned to
 * scripts are rewrapped with asXmlDomElement against the shared XmlDomDocument, and when document
 * is null the wrapper itself is cast to XmlDomDocument.
 */
package com.intellij.httpClient.http.request.run.js.graalvm.dom.xml

import org.graalvm.polyglot.Value
import org.graalvm.polyglot.proxy.ProxyArray
import org.graalvm.polyglot.proxy.ProxyExecutable
import org.graalvm.polyglot.proxy.ProxyObject
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.UserDataHandler
import kotlin.jvm.JvmField

/**
 * A null document is valid only when this instance is an XmlDomDocument, because every member that
 * needs the document falls back to casting this to that type.
 */
open class XmlDomNode(
  open val document: XmlDomDocument?,
  val element: Node,
) : Node, ProxyObject {
  /**
   * Each entry receives the script arguments as an array of Values; node arguments must be
   * XmlDomElement proxies, otherwise the cast throws ClassCastException.
   */
  private val methods = mapOf<String, ProxyExecutable>(
    "appendChild" to ProxyExecutable {
      // Only Element receivers accept children here, so calling it on a document or a text wrapper
      // throws IllegalStateException with this message.
      check(element is Element) { "appendChild() is not supported for this node: $element" }
      val newChild = (it.first().asProxyObject() as XmlDomElement).element
      element.appendChild(newChild)
    },

    "cloneNode" to ProxyExecutable {
      // With no argument, deep defaults to false and only the node itself is copied, without its
      // children.
      val deep = it.firstOrNull()?.asBoolean() ?: false
      element.cloneNode(deep).let { node -> asXmlDomElement(node, document ?: this as XmlDomDocument) }
    },

    "contains" to ProxyExecutable {
      val element2 = (it.first().asProxyObject() as XmlDomElement).element
      // This is true for the node itself or for any node that containsRecursive finds below it in
      // the child tree.
      element == element2 || element.childNodes.containsRecursive(element2)
    },

    "getRootNode" to ProxyExecutable {
      // A Document has no owner document in DOM, so on a document wrapper this returns null.
      element.ownerDocument?.let { node -> asXmlDomElement(node, document ?: this as XmlDomDocument) }
    },

    "insertBefore" to ProxyExecutable {
      val newNode = it[0].asProxyObject() as XmlDomElement
      // When the reference node resolves to null, DOM insertBefore appends newNode as the last
      // child.
      val referenceNode = it[1]?.asProxyObject() as XmlDomElement?

      element.insertBefore(newNode.element, referenceNode?.element)
    },

    "isDefaultNamespace" to ProxyExecutable {
      val uri = it.first()?.asString()
      element.isDefaultNamespace(uri)
    },

    "isEqualNode" to ProxyExecutable {
      val other = (it.first().asProxyObject() as XmlDomElement).element
      element.isEqualNode(other)
    },

    "isSameNode" to ProxyExecutable {
      val other = (it.first().asProxyObject() as XmlDomElement).element
      element.isSameNode(other)
    },

    "lookupNamespaceURI" to ProxyExecutable {
      val prefix = it.first().asString()
      element.lookupNamespaceURI(prefix)
    },

    "lookupPrefix" to ProxyExecutable {
      val uri = it.first().asString()
      element.lookupPrefix(uri)
    },

    "normalize" to ProxyExecutable {
      element.normalize()
    },

    "removeChild" to ProxyExecutable {
      val child = (it.first().asProxyObject() as XmlDomElement).element
      element.removeChild(child)
    },

    "replaceChild" to ProxyExecutable {
      val newChild = (it[0].asProxyObject() as XmlDomElement).element
      val oldChild = (it[1].asProxyObject() as XmlDomElement).element
      // The script gets back the removed node, which is the same node that DOM replaceChild
      // returns.
      element.replaceChild(newChild, oldChild).let { oldChild }
    },

    "compareDocumentPosition" to ProxyExecutable {
      val other = (it.first().asProxyObject() as XmlDomElement).element
      // The result is a DOM bitmask that scripts can test against the DOCUMENT_POSITION_*
      // constants.
      element.compareDocumentPosition(other)
    }
  )


  /**
   * Only nodeValue and textContent are built with setters, and putMember ignores names that are
   * not in this map.
   */
  private val fields = mapOf(
    "nodeName" to ReadOnlyFieldHandler { Value.asValue(element.nodeName) },
    "nodeValue" to FieldHandler({ Value.asValue(element.nodeValue) }, { v -> element.nodeValue = v?.asString() }),
    "childNodes" to ReadOnlyFieldHandler {
      // The live NodeList is copied into a list when the field is read, so later child changes do
      // not appear in the returned XmlDomList.
      val nodes = mutableListOf<Node>()
      (0 until element.childNodes.length).forEach { nodes.add(element.childNodes.item(it)) }
      XmlDomList(document ?: this as XmlDomDocument, nodes)
    },
    "firstChild" to ReadOnlyFieldHandler { asXmlDomElement(element.childNodes.item(0), document ?: this as XmlDomDocument) },
    "lastChild" to ReadOnlyFieldHandler { asXmlDomElement(element.childNodes.item(element.childNodes.length - 1), document ?: this as XmlDomDocument) },
    "isConnected" to ReadOnlyFieldHandler {
      // A node with no owner document counts as disconnected. Otherwise the DISCONNECTED bit must be
      // clear when the node is compared with its document.
      Value.asValue(element.ownerDocument != null && (element.compareDocumentPosition(element.ownerDocument).toInt() and Node.DOCUMENT_POSITION_DISCONNECTED.toInt()) == 0)
    },
    "nextSibling" to ReadOnlyFieldHandler { asXmlDomElement(element.nextSibling, document ?: this as XmlDomDocument) },
    "nodeType" to ReadOnlyFieldHandler { Value.asValue(element.nodeType) },
    "ownerDocument" to ReadOnlyFieldHandler {
      // The cache maps each DOM document to its wrapper; a document wrapper has a null
      // ownerDocument, so it looks up a null key.
      document?.cache?.get(element.ownerDocument) ?: (this as XmlDomDocument).cache[element.ownerDocument]
    },
    "parentNode" to ReadOnlyFieldHandler { asXmlDomElement(element.parentNode, document ?: this as XmlDomDocument) },
    "previousSibling" to ReadOnlyFieldHandler { asXmlDomElement(element.previousSibling, document ?: this as XmlDomDocument) },
    "textContent" to FieldHandler({ element.textContent }, { v -> element.textContent = v?.asString() }),
  )


  /**
   * A name that appears in more than one map resolves to the first match in the order methods,
   * consts, fields, and an unknown name gives null.
   */
  override fun getMember(key: String?): Any? {
    return methods[key] ?: consts[key] ?: fields[key]?.getter?.invoke()
  }

  override fun getMemberKeys(): Any? {
    // Scripts see the names from all three maps, so adding an entry to any map also makes it
    // listed here.
    return ProxyArray.fromArray(*methods.keys.toTypedArray(), *fields.keys.toTypedArray(), *consts.keys.toTypedArray())
  }

  override fun hasMember(key: String?): Boolean {
    return methods.containsKey(key) || fields.containsKey(key) || consts.containsKey(key)
  }

  override fun putMember(key: String?, value: Value?) {
    // Assignments to unknown names, or to fields without a setter, do nothing and raise no error.
    fields[key]?.setter?.invoke(value)
  }

  //--- override methods for Node

  override fun getNodeName() = element.nodeName

  override fun getNodeValue() = element.nodeValue

  override fun setNodeValue(nodeValue: String?) {
    element.nodeValue = nodeValue
  }

  override fun getNodeType() = element.nodeType

  /**
   * Unlike the script-facing fields, these Node overrides return the raw DOM nodes from the
   * wrapped node, not wrappers.
   */
  override fun getParentNode() = element.parentNode

  override fun getChildNodes() = element.childNodes

  override fun getFirstChild() = element.firstChild

  override fun getLastChild() = element.lastChild

  override fun getPreviousSibling() = element.previousSibling

  override fun getNextSibling() = element.nextSibling

  override fun getAttributes() = element.attributes

  override fun getOwnerDocument() = element.ownerDocument

  override fun insertBefore(newChild: Node?, refChild: Node?) = element.insertBefore(newChild, refChild)

  override fun replaceChild(newChild: Node?, oldChild: Node?) = element.replaceChild(newChild, oldChild)

  override fun removeChild(oldChild: Node?) = element.removeChild(oldChild)

  override fun appendChild(newChild: Node?) = element.appendChild(newChild)

  override fun hasChildNodes() = element.hasChildNodes()

  override fun cloneNode(deep: Boolean) = element.cloneNode(deep)

  override fun normalize() = element.normalize()

  override fun isSupported(feature: String?, version: String?) = element.isSupported(feature, version)

  override fun getNamespaceURI() = element.namespaceURI

  override fun getPrefix() = element.prefix

  override fun setPrefix(prefix: String?) {
    element.prefix = prefix
  }

  override fun getLocalName() = element.localName

  override fun hasAttributes() = element.hasAttributes()

  override fun getBaseURI() = element.baseURI

  override fun compareDocumentPosition(other: Node?) = element.compareDocumentPosition(other)

  override fun getTextContent() = element.textContent

  override fun setTextContent(textContent: String?) {
    element.textContent = textContent
  }

  override fun isSameNode(other: Node?) = element.isSameNode(other)

  override fun lookupPrefix(namespaceURI: String?) = element.lookupPrefix(namespaceURI)

  override fun isDefaultNamespace(namespaceURI: String?) = element.isDefaultNamespace(namespaceURI)

  override fun lookupNamespaceURI(prefix: String?) = element.lookupNamespaceURI(prefix)

  override fun isEqualNode(arg: Node?) = element.isEqualNode(arg)

  override fun getFeature(feature: String?, version: String?) = element.getFeature(feature, version)

  override fun setUserData(key: String?, data: Any?, handler: UserDataHandler?) = element.setUserData(key, data, handler)

  override fun getUserData(key: String?) = element.getUserData(key)

  companion object {
    // JvmField exposes the map as a static field on the class. Its values are the DOM short codes,
    // except DOCUMENT_NODE, which is stored already converted to a polyglot Value.
    @JvmField
    val consts = mapOf(
      "ELEMENT_NODE" to Node.ELEMENT_NODE,
      "ATTRIBUTE_NODE" to Node.ATTRIBUTE_NODE,
      "TEXT_NODE" to Node.TEXT_NODE,
      "CDATA_SECTION_NODE" to Node.CDATA_SECTION_NODE,
      "PROCESSING_INSTRUCTION_NODE" to Node.PROCESSING_INSTRUCTION_NODE,
      "COMMENT_NODE" to Node.COMMENT_NODE,
      "DOCUMENT_NODE" to Value.asValue(Node.DOCUMENT_NODE),
      "DOCUMENT_TYPE_NODE" to Node.DOCUMENT_TYPE_NODE,
      "DOCUMENT_FRAGMENT_NODE" to Node.DOCUMENT_FRAGMENT_NODE,
      "ENTITY_REFERENCE_NODE" to Node.ENTITY_REFERENCE_NODE,
      "ENTITY_NODE" to Node.ENTITY_NODE,
      "NOTATION_NODE" to Node.NOTATION_NODE,

      "DOCUMENT_POSITION_DISCONNECTED" to Node.DOCUMENT_POSITION_DISCONNECTED,
      "DOCUMENT_POSITION_PRECEDING" to Node.DOCUMENT_POSITION_PRECEDING,
      "DOCUMENT_POSITION_FOLLOWING" to Node.DOCUMENT_POSITION_FOLLOWING,
      "DOCUMENT_POSITION_CONTAINS" to Node.DOCUMENT_POSITION_CONTAINS,
      "DOCUMENT_POSITION_CONTAINED_BY" to Node.DOCUMENT_POSITION_CONTAINED_BY,
      "DOCUMENT_POSITION_IMPLEMENTATION_SPECIFIC" to Node.DOCUMENT_POSITION_IMPLEMENTATION_SPECIFIC,
    )
  }
}
