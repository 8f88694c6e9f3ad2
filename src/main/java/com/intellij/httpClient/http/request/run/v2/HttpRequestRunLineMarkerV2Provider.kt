package com.intellij.httpClient.http.request.run.v2

import com.intellij.codeHighlighting.TextEditorHighlightingPass
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.openapi.diff.impl.DiffUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * Pass that chooses between the draft run markers ([HttpRequestRunLineMarkerV2HighlightingPass]) and their removal.
 * If [com.intellij.httpClient.http.request.run.v2.isV2RunLineMarkerPreferable] is `false` and there are line markers produced by [HttpRequestRunLineMarkerV2Provider]
 * then they (run markers) are removed
 */
internal class HttpRequestRunLineMarkerV2Provider :
  TextEditorHighlightingPassFactory,
  TextEditorHighlightingPassFactoryRegistrar,
  DumbAware {

  override fun createHighlightingPass(file: PsiFile, editor: Editor): TextEditorHighlightingPass? {
    if (file !is HttpRequestPsiFile) return null
    if (DiffUtil.isDiffEditor(editor)) {
      // no run markers inside diff editors
      return null
    }

    return if (isV2RunLineMarkerPreferable()) {
      HttpRequestRunLineMarkerV2HighlightingPass(file, editor)
    }
    else {
      // Without stored marker infos there is nothing to remove, so no pass is created and the
      // daemon skips the removal work.
      if (CURRENT_MARKER_INFOS[editor] == null) return null
      object : TextEditorHighlightingPass(file.project, editor.document) {
        override fun doCollectInformation(progress: ProgressIndicator) {}

        override fun doApplyInformationToEditor() {
          val currentMarkerInfos = CURRENT_MARKER_INFOS[editor] ?: return

          // Markers are removed in apply rather than collect, since gutter changes must happen
          // when information is applied to the editor.
          currentMarkerInfos.forEach { removeMarkerFromEditor(editor, it, true) }

          // The gutter is revalidated only if at least one marker was removed, so an empty list
          // costs no relayout.
          if (currentMarkerInfos.isNotEmpty()) {
            (editor as? EditorEx)?.gutterComponentEx?.revalidate()
          }

          // Stored infos are cleared after removal so the next factory call returns null instead
          // of creating another removal pass.
          clearDataHolder(editor)
          // Restarting the daemon makes the file highlight again without the removed markers.
          DaemonCodeAnalyzer.getInstance(file.project).restart(file)
        }
      }
    }
  }

  override fun registerHighlightingPassFactory(registrar: TextEditorHighlightingPassRegistrar, project: Project) {
    // start listening for changes of the enabling setting
    HttpRequestRunLineMarkerV2EnablingListener.listenFor(project)

    // run after the pass with ID 11
    registrar.registerTextEditorHighlightingPass(
      /* factory = */ this,
      intArrayOf(11),
      null,
      false,
      -1
    )
  }
}
