package com.intellij.httpClient.execution.common

/**
 * A response whose header is shown in parts, some of which the console folds to a summary.
 */
interface StructuredPresentableClientResponse : CommonClientResponse {
  val structuredPresentationHeader: StructuredPresentationHeader
}

/** The parts of a response header, in the order they are shown. */
class StructuredPresentationHeader(val elements: List<Element>) {
  /**
   * text is the full content; for Summarized, summary is what the folded form shows.
   */
  sealed class Element(val text: String) {
    /** Text shown as it is. */
    class Plain(text: String) : Element(text)

    /** Text the console may fold to [summary]. */
    class Summarized(text: String, val summary: String) : Element(text)
  }
}
