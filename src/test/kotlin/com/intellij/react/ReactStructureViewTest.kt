/*
 * Builds a component file from hand-made PSI and prints the React nodes that the structure view
 * factory adds, one line per node, indented by depth, so that a whole tree is compared as one
 * string.
 */
package com.intellij.react

import com.intellij.lang.javascript.psi.impl.*
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.lang.javascript.structureView.JSNodeFactory
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals

/**
 * Plain helper functions produce no nodes of their own, as the expected tree shows for format.
 */
class ReactStructureViewTest {
  /**
   * Each node prints its text, then its location string in brackets if present, then its children
   * indented two more spaces; "useState" with location "count" prints as "useState [count]".
   */
  private fun render(nodes: List<StructureViewTreeElement>, indent: String = ""): String = nodes.joinToString("") { node ->
    val presentation = node.presentation
    val description = presentation.locationString?.let { " [$it]" } ?: ""
    "$indent${presentation.presentableText}$description\n" + render(node.children.toList(), "$indent  ")
  }

  @Test
  fun `the structure of a component file lists components, hooks, JSX, conditionals and map calls`() {
    // Covers JSX in an attribute, a literal attribute, a && condition, a map call and a ternary.
    val markup = tag("div", attribute("header", JsEmbedded(tag("Title"))), attribute("id", JsLiteral("\"main\"")),
                     JsEmbedded(JsBinary(ref("visible"), "&&", tag("Banner"))),
                     JsEmbedded(JsCall(ref("items.map"), JsFunctionExpression(null, JsParameter("item"), tag("Item")))),
                     JsEmbedded(JsConditional(ref("count"), tag("Many"), tag("None"))))
    val app = JsFunction("App", JsParameter("props"), JsBlock(
      JsVarStatement(JsDestructuring(JsDestructuringArray(JsVariable("count"), JsVariable("setCount")), JsCall(ref("useState"), JsLiteral("0")))),
      JsVarStatement(JsVariable("ref", JsCall(ref("React.useRef")))),
      JsIf(ref("loading"), JsReturn(tag("Spinner"))),
      JsReturn(markup)))
    val helper = JsFunction("format", JsParameter("value"), JsBlock(JsReturn(ref("value"))))
    // format has no JSX and does not appear in the expected tree, while the arrow function
    // assigned to Footer is listed as a component.
    val file = jsFile(project(), "app.jsx", app, helper, JsVariable("Footer", JsFunctionExpression(null, tag("footer"))))

    // The trailing newline is added because render ends every line, including the last, with one.
    assertEquals("""
      App
        useState [count]
          count
          setCount
        useRef
          ref
        if (loading)
          Spinner
        div
          header
            Title
          if (visible)
            Banner
          items.map
            Item
          if (count)
            Many
          else
            None
      Footer
        footer
      """.trimIndent() + "\n", render(JSNodeFactory().frameworkNodes(file)))
  }

  @Test
  fun `a file without JSX gets no React nodes`() {
    // A .ts file yields an empty list even though its function returns a tag.
    val file = jsFile(project(), "util.ts", JsFunction("Format", JsParameter("value"), JsBlock(JsReturn(tag("b")))))
    assertEquals(listOf(), JSNodeFactory().frameworkNodes(file))
  }
}
