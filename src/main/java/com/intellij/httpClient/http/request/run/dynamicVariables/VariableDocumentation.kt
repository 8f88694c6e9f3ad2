/*
 * Renders a dynamic variable's help as HTML: a content block holding the description, followed by
 * a sections table with a sample-value row and any rows the application documentation adds.
 */
package com.intellij.httpClient.http.request.run.dynamicVariables

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.lang.documentation.DocumentationMarkup
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk

internal data class VariableDocumentation(@NlsContexts.DetailedDescription val description: String,
                                          @NlsSafe val sampleValue: String,
                                          val applicationDocumentation: VariableApplicationDocumentation?) {

  /**
   * Rebuilt on every read. The content block is appended first, so the description appears above
   * the table.
   */
  val documentation: String
    get() {
      val sb = StringBuilder()
      DocumentationMarkup.CONTENT_ELEMENT
        .child(HttpClientDynamicVariablesDocumentation.descriptionToHtml(description))
        .appendTo(sb)
      HtmlBuilder()
        .append(
          HtmlChunk.tag("tr").children(
            DocumentationMarkup.SECTION_HEADER_CELL.child(
              HtmlChunk.p().addText(RestClientBundle.message("http.client.dynamic.variable.documentation.sample.value.title"))
            ),
            DocumentationMarkup.SECTION_CONTENT_CELL.child(
              HtmlChunk.text(sampleValue).bold()
            )
          )
        )
        .also {
          // This runs inside also, so the application rows join the builder before it is wrapped
          // in the table. When the value is null, only the sample row remains.
          applicationDocumentation?.buildDocumentationIn(it)
        }
        .wrapWith(DocumentationMarkup.SECTIONS_TABLE)
        .appendTo(sb)
      return sb.toString()
    }
}
