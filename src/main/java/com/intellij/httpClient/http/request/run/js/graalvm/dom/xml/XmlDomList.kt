/*
 * Presents a list of DOM nodes to GraalVM scripts as both an array and a NodeList-like object.
 * When built from an XPathNodes or NodeList result, the nodes are copied into a MutableList. Each
 * node is wrapped as an element against the shared document every time it is handed out, whether
 * by index, item, forEach or the iterators.
 */
package com.intellij.httpClient.http.request.run.js.graalvm.dom.xml

import javax.xml.xpath.XPathNodes

import org.graalvm.polyglot.Value
import org.graalvm.polyglot.proxy.ProxyArray
import org.graalvm.polyglot.proxy.ProxyExecutable
import org.graalvm.polyglot.proxy.ProxyIterator
import org.graalvm.polyglot.proxy.ProxyObject
import org.w3c.dom.Node
import org.w3c.dom.NodeList

internal class XmlDomList(internal val document: XmlDomDocument, internal val nodeList: MutableList<Node>)
  : ProxyObject, ProxyArray {

  private val methods: Map<String, Any> = mapOf(
    "entries" to ProxyExecutable { ProxyIterator.from(nodeList.mapIndexed { i, node -> ProxyArray.fromArray(i, node.asXmlDomElement(document)) }.iterator()) },
    "forEach" to ProxyExecutable { arguments ->
      val body = arguments[0] ?: return@ProxyExecutable null
      // The callback receives only the wrapped node, with no index or list argument.
      for (node in nodeList)
        body.execute(node.asXmlDomElement(document))
      Unit
    },
    "item" to ProxyExecutable { arguments ->
      val v = arguments[0] ?: return@ProxyExecutable null
      // The index is narrowed from Long to Int, and an out-of-range index makes the list access
      // throw.
      val node = nodeList[v.asLong().toInt()]
      node.asXmlDomElement(document)
    },
    "keys" to ProxyExecutable { ProxyIterator.from((0 until nodeList.size).iterator()) },
    "values" to ProxyExecutable { ProxyIterator.from(nodeList.map { it.asXmlDomElement(document) }.iterator()) })

  /**
   * length has only a getter, and since putMember does nothing, script writes to any member are
   * ignored.
   */
  private val fields = mapOf("length" to ReadOnlyFieldHandler(getter = { nodeList.size }))

  constructor(document: XmlDomDocument, nodes: XPathNodes) : this(document, nodes.toList().toMutableList())
  constructor(document: XmlDomDocument, nodes: NodeList) : this(document, (0..<nodes.length).map { nodes.item(it) }.toMutableList())

  override fun getMember(key: String?): Any? = methods[key] ?: fields[key]?.getter?.invoke()

  override fun getMemberKeys(): Any {
    val memberKeys = mutableListOf<String>()
    memberKeys.addAll(methods.keys)
    memberKeys.addAll(fields.keys)
    return memberKeys
  }

  override fun hasMember(key: String?): Boolean = methods.containsKey(key) || fields.containsKey(key)

  override fun putMember(key: String?, value: Value?) {}

  override fun get(index: Long): Any? = nodeList[index.toInt()].asXmlDomElement(document)

  override fun set(index: Long, value: Value?) {
    // A null value returns without changing the entry.
    nodeList[index.toInt()] = value?.asProxyObject<XmlDomNode>()?.element ?: return
  }

  override fun getSize(): Long = (nodeList.size).toLong()
}
