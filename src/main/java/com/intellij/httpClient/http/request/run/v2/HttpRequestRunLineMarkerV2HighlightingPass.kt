package com.intellij.httpClient.http.request.run.v2

import com.intellij.codeHighlighting.TextEditorHighlightingPass
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.debug.HttpRequestDebuggerUtils
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.httpClient.http.request.run.HttpRequestActionsProvider
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key

/**
 * Whether requests get the split-button run marker: when it is forced by the registry or when debuggers are there to
 * choose from.
 */
internal fun isV2RunLineMarkerPreferable(): Boolean =
  HttpRequestRunLineMarkerV2EnablingListener.isV2RunLineMarkerForced() || HttpRequestDebuggerUtils.isDebugEnabled()

/** The run marker of one request: its line, its actions and, once applied, what stands in the editor. */
internal class RunMarkerInfo(val line: Int, val actions: List<AnAction>, val tooltip: String) {
  // Null until the marker is applied to the editor.
  var highlighter: RangeHighlighter? = null
  var marker: HttpRequestRunLineMarkerV2? = null
}

/** The run markers shown in an editor. */
internal val CURRENT_MARKER_INFOS: Key<List<RunMarkerInfo>> = Key.create("http.client.run.line.marker.v2.infos")

/** Takes the marker of [info] out of [editor]; with [removeFromGutter] its panel leaves the gutter too. */
internal fun removeMarkerFromEditor(editor: Editor, info: RunMarkerInfo, removeFromGutter: Boolean) {
  // The marker is removed from the gutter only when asked, but is always disposed.
  info.highlighter?.dispose()
  info.marker?.let {
    if (removeFromGutter) (editor as? EditorEx)?.gutterComponentEx?.remove(it)
    Disposer.dispose(it)
  }
}

/**
 * Forgets the markers without removing them from the editor.
 */
internal fun clearDataHolder(editor: Editor) {
  editor.putUserData(CURRENT_MARKER_INFOS, null)
}

/**
 * Puts a run marker on the first line of each request of the file: a split button with the request's run actions
 * for the file's environments, which its gutter icon also offers as popup actions.
 */
internal class HttpRequestRunLineMarkerV2HighlightingPass(private val file: HttpRequestPsiFile, private val editor: Editor)
  : TextEditorHighlightingPass(file.project, editor.document) {
  /**
   * Made in the collect step, used in the apply step.
   */
  private var infos: List<RunMarkerInfo> = emptyList()

  override fun doCollectInformation(progress: ProgressIndicator) {
    val environments = HttpClientEnvironmentsProvider.provideEnvironments(file).asListOfNames()
    val strategy = HttpRequestActionsProvider.getActionsProvider()
    infos = HttpRequestPsiUtils.getExecutionBlocks(file).map { block ->
      val start = ((block as? HttpRequestBlock)?.request ?: block).textRange.startOffset
      RunMarkerInfo(editor.document.getLineNumber(start), strategy.provideActions(block, environments), strategy.tooltip)
    }
  }

  override fun doApplyInformationToEditor() {
    // Old markers go first, so running the pass again does not stack them.
    CURRENT_MARKER_INFOS[editor]?.forEach { removeMarkerFromEditor(editor, it, true) }
    // Without EditorEx no new marker is shown.
    val editorEx = editor as? EditorEx ?: return
    for (info in infos) {
      val marker = HttpRequestRunLineMarkerV2(info.actions, editorEx) { info.tooltip }.apply { line = info.line }
      info.marker = marker
      // The line highlighter has no text attributes; it only carries the marker and its gutter
      // icon.
      info.highlighter = editorEx.markupModel.addLineHighlighter(info.line, 0, null).apply {
        lineMarkerRenderer = marker
        gutterIconRenderer = marker.correspondingGutterIconRenderer
      }
      editorEx.gutterComponentEx.add(marker)
    }
    // Kept so the next pass can remove these markers.
    editor.putUserData(CURRENT_MARKER_INFOS, infos)
  }
}
