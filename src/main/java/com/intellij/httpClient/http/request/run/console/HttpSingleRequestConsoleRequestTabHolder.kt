/*
 * Shows one HTTP request as read-only, syntax-highlighted text in a standalone editor, with
 * substituted variable values folded back into placeholders. The constructor builds the viewer
 * editor and wraps it in a panel. `init` converts the request to text inside a read action on a
 * coroutine, then switches to the EDT to replace the document text and add folds. `dispose`
 * releases the editor created in the constructor.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableRootSubstitutor
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory
import com.intellij.openapi.editor.impl.EditorFactoryImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.JComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class HttpSingleRequestConsoleRequestTabHolder(
  val project: Project,
  val substitutor: HttpRequestVariableRootSubstitutor,
) : Disposable {

  /**
   * Owned by this holder and released only in `dispose`.
   */
  private val editor: EditorImpl
  val component: JComponent
  private val environment: HttpRequestEnvironment

  init {
    val document = (EditorFactory.getInstance() as EditorFactoryImpl).createDocument(true)
    val highlighter = EditorHighlighterFactory.getInstance().createEditorHighlighter(project, HttpRequestFileType.INSTANCE)
    editor = EditorFactory.getInstance().createEditor(document) as EditorImpl
    editor.settings.run {
      isLineNumbersShown = false
      isGutterIconsShown = false
      isShowIntentionBulb = false
      isCaretInsideTabs = false
    }
    // With the caret disabled and viewer mode on, the panel only displays the request and does not
    // accept edits.
    editor.isCaretEnabled = false
    editor.isViewer = true
    editor.border = null

    editor.highlighter = highlighter

    component = BorderLayoutPanel().addToCenter(editor.component)

    // Captured once at construction; when it is null, `init` shows the text without collecting
    // variable ranges.
    environment = substitutor.context.environment
  }

  fun init(request: CommonClientRequest) {
    HttpClientCoroutinesService.getInstance(project).scope().launch {
      val content = readAction {
        // A null HTTP method becomes an empty string. If no support matches the method and scheme,
        // the read action yields null, so the launch returns and the editor keeps its previous
        // text.
        val support = RequestExecutionSupport.All.forContext(RequestContext(request.httpMethod.orEmpty(), false, request.scheme)) ?: return@readAction null
        val httpText = support.requestConverter.toExternalForm(request, null)

        // Empty converted text also ends the launch without touching the editor.
        if (StringUtil.isEmpty(httpText)) return@readAction null

        if (environment == null) {
          RequestTabContent(httpText, emptyList())
        } else {
          val variables = (substitutor as HttpRequestVariableSubstitutor).collectVariablesRanges(httpText)
          RequestTabContent(httpText, variables)
        }
      } ?: return@launch

      val httpText = content.requestText
      val variables = content.variables

      withContext(Dispatchers.EDT) {
        // Passing one more than the current stamp gives the document a newer modification stamp
        // for this replacement.
        editor.document.replaceText(httpText, editor.document.modificationStamp + 1)
        // Collapse each substituted value back to its {{variable}} placeholder
        editor.foldingModel.runBatchFoldingOperation {
          variables.forEach { (range, variableName) ->
            editor.foldingModel.addFoldRegion(range.startOffset, range.endOffset, "{{$variableName}}")?.isExpanded = false
          }
        }
      }
    }
  }

  override fun dispose() {
    EditorFactory.getInstance().releaseEditor(editor)
  }

  /**
   * Carries the text and variable ranges out of the read action so the EDT step can use them.
   */
  private data class RequestTabContent(
    val requestText: String,
    val variables: List<Pair<TextRange, String>>,
  )
}
