// Stand-in for the host IDE's JDOM helpers: only the members this code calls.
package com.intellij.openapi.util

import org.jdom.Element
import org.jdom.input.SAXBuilder
import org.jdom.output.Format
import org.jdom.output.XMLOutputter
import java.io.StringReader

object JDOMUtil {
  @JvmStatic
  fun load(text: String): Element = SAXBuilder().build(StringReader(text)).rootElement

  @JvmStatic
  fun write(element: Element): String = XMLOutputter(Format.getPrettyFormat()).outputString(element)
}
