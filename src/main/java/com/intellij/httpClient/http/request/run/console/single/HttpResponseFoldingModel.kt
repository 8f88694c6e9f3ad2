package com.intellij.httpClient.http.request.run.console.single

import com.intellij.openapi.util.TextRange

/** The group of the folded response headers. */
const val HEADERS_ID: String = "headers"

/** Makes folding models for text about to be printed to a console. */
interface HttpResponseFoldingModelFactory {
  /**
   * Each call gives a model anchored where the console text ends at that moment, so make it right
   * before printing.
   */
  fun createPlainModel(): HttpResponseFoldingModel
}

/**
 * Folds parts of the text printed to a console from now on; ranges are relative to where the printing starts.
 */
class HttpResponseFoldingModel(private val console: HttpResponseConsoleView) : HttpResponseFoldingModelFactory {
  /**
   * Taken once, at construction; every range added later is shifted by it, e.g. start 500 and
   * range 10..40 fold 510..540.
   */
  private val startOffset = console.editor.document.textLength

  override fun createPlainModel(): HttpResponseFoldingModel = HttpResponseFoldingModel(console)

  /** Folds [range] to [placeholder]; it starts folded when [collapsed]. */
  fun addFoldingForRelativeRange(range: TextRange, placeholder: String, groupId: String, collapsed: Boolean) {
    val region = console.editor.foldingModel.addFoldRegion(startOffset + range.startOffset, startOffset + range.endOffset, placeholder)
    // addFoldRegion gives null when the region cannot be added, e.g. when it overlaps another;
    // then nothing is folded.
    region?.isExpanded = !collapsed
  }
}
