package com.intellij.httpClient.http.request.run.js.graalvm.dom.xml

import java.io.StringWriter
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

import org.graalvm.polyglot.Value

class XmlSerializer {
  fun serializeToString(value: Value): String? {
    // Returns null when the argument is not a proxy. Any non-XmlDomNode proxy fails the cast.
    val element = value.asProxyObject() as XmlDomNode? ?: return null
    val transformerFactory = TransformerFactory.newInstance()
    // An identity transformer writes the node out unchanged, including the XML declaration by
    // default.
    val transformer = transformerFactory.newTransformer()
    val writer = StringWriter()
    transformer.transform(DOMSource(element.element), StreamResult(writer))
    return writer.toString()
  }
}
