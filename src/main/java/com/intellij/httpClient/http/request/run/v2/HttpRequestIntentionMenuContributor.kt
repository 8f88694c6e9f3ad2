/*
 * Adds the run actions of V2 gutter markers to the intentions popup for HTTP request files. It
 * collects every range highlighter overlapping the caret's line and keeps those whose line marker
 * renderer is a HttpRequestRunLineMarkerV2. It then adds each child action of those markers'
 * gutter popup groups to the gutters shown.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.codeInsight.daemon.impl.IntentionMenuContributor
import com.intellij.codeInsight.daemon.impl.ShowIntentionsPass
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.psi.PsiFile
import com.intellij.util.Processors

class HttpRequestIntentionMenuContributor : IntentionMenuContributor {
  override fun collectActions(hostEditor: Editor,
                              hostFile: PsiFile,
                              intentions: ShowIntentionsPass.IntentionsInfo,
                              passIdToShowIntentionsFor: Int,
                              offset: Int) {
    if (hostFile !is HttpRequestPsiFile) return

    val highlighters = mutableListOf<RangeHighlighter>()
    // The search spans the whole logical line, from its start offset to its end offset, so the
    // marker is found wherever on that line the caret sits.
    val line = hostEditor.offsetToLogicalPosition(offset).line

    (hostEditor.markupModel as? MarkupModelEx)?.processRangeHighlightersOverlappingWith(
      hostEditor.document.getLineStartOffset(line),
      hostEditor.document.getLineEndOffset(line),
      Processors.cancelableCollectProcessor(highlighters)
    )

    // A marker whose gutter renderer has no popup group contributes nothing; children are
    // requested with a null event.
    intentions.guttersToShow.addAll(
      highlighters.asSequence()
        .mapNotNull { it.lineMarkerRenderer }
        .filterIsInstance<HttpRequestRunLineMarkerV2>()
        .flatMap { it.correspondingGutterIconRenderer.popupMenuActions?.getChildren(null)?.asIterable() ?: emptyList() }
    )
  }

}
