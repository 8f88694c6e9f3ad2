// Stand-in for the host IDE's MDN documentation: only the members this code calls.

@file:JvmName("MdnDocumentationKt")

package com.intellij.documentation.mdn

import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag
import java.util.concurrent.ConcurrentHashMap

/**
 * The host bundles MDN's data; the stand-in holds the entries that were registered with [registerMdnDocumentation],
 * keyed by namespace and lower-case key (`tag`, `tag.attribute`, `interface.member`).
 */
private val entries = ConcurrentHashMap<Pair<MdnApiNamespace, String>, MdnSymbolDocumentation>()

fun registerMdnDocumentation(namespace: MdnApiNamespace, key: String, url: String, text: String) {
  entries[namespace to key] = object : MdnSymbolDocumentation {
    override fun getUrl(): String = url
    override fun getDocumentation(withDefinition: Boolean): String = if (withDefinition) "<div class='definition'><pre>$key</pre></div>$text" else text
  }
}

/**
 * The element is ignored here and only the context tag's name is looked up, unlike the platform,
 * which goes by the element.
 */
fun getHtmlMdnDocumentation(element: PsiElement, context: XmlTag?): MdnSymbolDocumentation? =
  context?.let { entries[MdnApiNamespace.Html to it.name.lowercase()] }

fun getHtmlMdnAttributeDocumentation(namespace: MdnApiNamespace, tagName: String?, attributeName: String): MdnSymbolDocumentation? =
  entries[namespace to "$tagName.$attributeName"] ?: entries[namespace to attributeName]

fun getHtmlMdnTagDocumentation(namespace: MdnApiNamespace, tagName: String): MdnSymbolDocumentation? = entries[namespace to tagName]

fun getJsMdnDocumentation(namespace: MdnApiNamespace, key: String): MdnSymbolDocumentation? = entries[namespace to key]
