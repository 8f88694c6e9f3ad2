/*
 * Folds the recorded ranges in the auth log console. It first flushes the printer so the ranges
 * point at text that exists in the document, then creates every fold region in a single batch.
 */
package com.intellij.httpClient.http.request.run.console.single

import com.intellij.openapi.editor.ex.FoldingModelEx
import com.intellij.openapi.util.TextRange
import kotlinx.coroutines.CoroutineScope

internal class HttpSingleRequestConsoleAuthLogTabHolderInitClosure1x2(
  private val holder: HttpSingleRequestConsoleAuthLogTabHolder,
  private val foldings: List<Pair<TextRange, String>>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    holder.printer.flush()
    val model = holder.console.editor!!.foldingModel as FoldingModelEx
    model.runBatchFoldingOperation {
      foldings.forEach { (range, text) ->
        val region = model.createFoldRegion(
          range.startOffset,
          range.endOffset,
          text,
          null,
          false,
        )
        // Each region is collapsed, leaving only its label visible; a null region, meaning
        // creation failed, is skipped.
        region?.isExpanded = false
      }
    }
  }
}
