package com.intellij.httpClient.http.request.run.dynamicVariables

import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk

/** Documentation of dynamic variables as HTML. */
internal object HttpClientDynamicVariablesDocumentation {
  /** Each line of [description] becomes a paragraph. */
  fun descriptionToHtml(description: String): HtmlChunk = HtmlChunk.fragment(description.lines().map { HtmlChunk.p().addText(it) })
}

/** Rows about how a dynamic variable is applied, added to the sections table of its documentation. */
internal interface VariableApplicationDocumentation {
  /**
   * Appends this variable's rows to [builder]; the rows belong in the sections table of the
   * variable's documentation.
   */
  fun buildDocumentationIn(builder: HtmlBuilder)
}
