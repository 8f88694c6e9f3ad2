/*
 * Intercepts Enter in the endpoints panel's embedded HTTP client editor. When a substitution
 * highlight covers the caret, the panel runs its action and Enter stops there; otherwise normal
 * Enter handling goes on. Editors not held by HttpClientEndpointsSidePanel always continue.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate.Result
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegateAdapter
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiFile

class HttpClientTabEnterHandlerDelegate : EnterHandlerDelegateAdapter() {

  override fun preprocessEnter(file: PsiFile,
                               editor: Editor,
                               caretOffset: Ref<Int>,
                               caretAdvance: Ref<Int>,
                               dataContext: DataContext,
                               originalHandler: EditorActionHandler?): Result {

    // The first check only tests that a highlighter covers the caret. The second returns false
    // when that highlighter has no action, so Enter then proceeds as usual.
    if (getHttpClientTab(editor)?.hasRangeHighlighterInOffset(caretOffset.get()) != true) {
      return Result.Continue
    }

    return when (getHttpClientTab(editor)?.runActionForRangeHighlighterUnderCaret(caretOffset.get()) == true) {
      true -> Result.Stop
      else -> Result.Continue
    }
  }

  /**
   * Null for editors with no embedded HTTP client editor, or whose container is some other holder.
   */
  private fun getHttpClientTab(editor: Editor): HttpClientEndpointsSidePanel? {
    val embeddedHttpClientEditor = EmbeddedHttpClientEditor.getEmbeddedHttpClientEditor(editor)
    return embeddedHttpClientEditor?.container as? HttpClientEndpointsSidePanel
  }
}
