/*
 * Applies the collected fold ranges to the auth-log console editor. It first flushes pending
 * output so the ranges exist in the document, then creates every region collapsed, with its label
 * as placeholder, in one batch.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.openapi.editor.ex.FoldingModelEx
import com.intellij.openapi.util.TextRange
import kotlinx.coroutines.CoroutineScope

internal class HttpSingleRequestConsoleAuthLogTabHolderInitClosure1x2(
  private val holder: HttpSingleRequestConsoleAuthLogTabHolder,
  private val foldings: List<Pair<TextRange, String>>,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    holder.printer.flush()
    val editor = holder.console.editor!!
    val foldingModel = editor.foldingModel as FoldingModelEx
    foldingModel.runBatchFoldingOperation {
      for (it in foldings) {
        val (textRange, message) = it
        val folding = foldingModel.createFoldRegion(textRange.startOffset, textRange.endOffset, message, null, false)
        // A null region is skipped.
        folding?.isExpanded = false
      }
    }
  }
}
