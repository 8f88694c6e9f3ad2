// Stand-in for the host IDE's extension points: only the members this code calls.
// Extensions are the elements of META-INF/plugin.xml; an element's implementation class is created once.
package com.intellij.openapi.extensions

import com.intellij.openapi.application.ApplicationManager
import java.util.concurrent.ConcurrentHashMap

class ExtensionPointName<T : Any>(val name: String) {
  /** Extensions that the stand-in host itself provides, after those of plugin.xml. */
  private var hostExtensions: List<T> = emptyList()

  constructor(name: String, hostExtensions: List<T>) : this(name) {
    this.hostExtensions = hostExtensions
  }

  /**
   * Only plugin.xml and host extensions; unlike the platform, those added through
   * point.registerExtension are not in this list.
   */
  @Suppress("UNCHECKED_CAST")
  @get:JvmName("extensionListOf")
  val extensionList: List<T>
    get() = PluginDescriptor.extensions(name).mapNotNull { PluginDescriptor.instance(it) as T? } + hostExtensions

  fun lazySequence(): Sequence<T> = extensionList.asSequence()

  fun getExtensionList(): List<T> = extensionList

  val point: ExtensionPoint<T> get() = ExtensionPoint.of(this)

  /** The extensions are those of plugin.xml and never change, so a listener is never called. */
  fun addExtensionPointListener(listener: ExtensionPointListener<T>) {}

  fun addExtensionPointListener(listener: ExtensionPointListener<T>, parentDisposable: com.intellij.openapi.Disposable) {}

  companion object {
    @JvmStatic
    fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
  }
}

/** Reads META-INF/plugin.xml from the class path. */
object PluginDescriptor {
  private val document by lazy {
    val stream = PluginDescriptor::class.java.getResourceAsStream("/META-INF/plugin.xml")
                 ?: error("META-INF/plugin.xml is not on the class path")
    stream.use { javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
  }
  private val instances = ConcurrentHashMap<Map<String, String>, Any>()

  private fun elements(parent: String): List<org.w3c.dom.Element> {
    val nodes = document.getElementsByTagName(parent)
    return (0 until nodes.length).flatMap { i ->
      val children = nodes.item(i).childNodes
      (0 until children.length).map { children.item(it) }.filterIsInstance<org.w3c.dom.Element>()
    }
  }

  /** Every extension element with its qualified extension-point name under the key "ep". */
  val allExtensions: List<Map<String, String>> by lazy {
    val nodes = document.getElementsByTagName("extensions")
    (0 until nodes.length).flatMap { i ->
      val section = nodes.item(i) as org.w3c.dom.Element
      val ns = section.getAttribute("defaultExtensionNs")
      val children = section.childNodes
      (0 until children.length).map { children.item(it) }.filterIsInstance<org.w3c.dom.Element>().map { e ->
        val attributes = e.attributes
        (0 until attributes.length).associate { attributes.item(it).nodeName to attributes.item(it).nodeValue } +
        (0 until e.childNodes.length).map { e.childNodes.item(it) }.filterIsInstance<org.w3c.dom.Element>().associate { it.tagName to it.textContent.trim() } +
        ("ep" to "$ns.${e.tagName}")
      }
    }
  }

  /** The listener elements of applicationListeners: class and topic. */
  val applicationListeners: List<Map<String, String>> by lazy {
    elements("applicationListeners").filter { it.tagName == "listener" }.map { mapOf("class" to it.getAttribute("class"), "topic" to it.getAttribute("topic")) }
  }

  val actions: List<Map<String, String>> by lazy {
    elements("actions").filter { it.tagName == "action" }.map { mapOf("id" to it.getAttribute("id"), "class" to it.getAttribute("class")) }
  }

  fun extensions(ep: String): List<Map<String, String>> = allExtensions.filter { it["ep"] == ep }

  /** Service interface (or implementation) class name to implementation class name. */
  fun services(tag: String): Map<String, String> = allExtensions.filter { it["ep"] == "com.intellij.$tag" }.associate {
    (it["serviceInterface"] ?: it.getValue("serviceImplementation")) to it.getValue("serviceImplementation")
  }

  fun implementationClass(element: Map<String, String>): String? =
    element["implementation"] ?: element["implementationClass"] ?: element["instance"] ?: element["serviceImplementation"] ?: element["className"]

  fun instance(element: Map<String, String>): Any? {
    val className = implementationClass(element) ?: return null
    // The key is the element's attribute map, so two elements with the same attributes share one
    // instance, where the platform makes one for each element.
    return instances.getOrPut(element) { ApplicationManager.getApplication().instantiate(Class.forName(className)) }
  }
}
