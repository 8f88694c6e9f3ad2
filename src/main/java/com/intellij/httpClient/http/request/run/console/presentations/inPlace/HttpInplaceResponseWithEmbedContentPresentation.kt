/*
 * Prints a successful HTTP response inline, with embedded content supplied by subclasses. The
 * header is printed at once; a coroutine then awaits addEmbedContent and, on the EDT, prints the
 * response file path, status and cookie storage. onFinishPrinting runs on the EDT whether printing
 * succeeds, fails or is cancelled. HttpResponsePreview is a panel that sizes itself from the
 * editor that hosts it.
 */
package com.intellij.httpClient.http.request.run.console.presentations.inPlace

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.HttpSucceedResponsePresentation
import com.intellij.httpClient.http.request.run.console.single.HttpResponseFoldingModelFactory
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPsiElementPointer
import java.awt.Container
import java.util.function.Predicate
import javax.swing.JPanel
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class HttpInplaceResponseWithEmbedContentPresentation(
  response: CommonClientResponse,
  request: SmartPsiElementPointer<HttpRequest>,
  withCookieJar: Boolean,
) : HttpSucceedResponsePresentation(response, request, withCookieJar) {

  protected val body: CommonClientResponseBody = response.body

  override fun print(
    project: Project,
    printer: HttpClientMessagePrinter,
    pathToResponse: HttpRequestResponseFileResult?,
    fileType: FileType,
    isValid: Predicate<in FileType?>,
    responseFoldingModelProvider: HttpResponseFoldingModelFactory?,
    onFinishPrinting: Runnable?,
  ) {
    // The header goes out synchronously, so it always comes before anything the coroutine prints.
    printHeader(printer, responseFoldingModelProvider, true)

    // The modality state is captured here on the calling thread, so later EDT blocks run under
    // that modality.
    HttpClientCoroutinesService.getInstance(project).scope(Dispatchers.httpClientTasks + ModalityState.defaultModalityState().asContextElement()).launch {
      try {
        // This suspends until the subclass has added its content, so the path, status and cookies
        // always follow it.
        addEmbedContent(project, printer, fileType)
        withContext(Dispatchers.EDT) {
          printResponseFilePath(printer, pathToResponse)
          printer.print("\n\n", ConsoleViewContentType.NORMAL_OUTPUT)
          printStatus(printer)
          printCookieStorage(project, printer)
        }
      }
      catch (e: Exception) {
        handleResponsePrintingException(e, printer)
      }
      finally {
        // NonCancellable lets the callback still run when the scope is cancelled.
        withContext(Dispatchers.EDT + NonCancellable) {
          onFinishPrinting?.run()
        }
      }
    }
  }

  open class HttpResponsePreview : JPanel() {
    companion object {
      const val MIN_WIDTH = 200
    }

    fun calculateWidth(editor: EditorImpl): Int {
      // The vertical scrollbar's width is removed: a 500 px view with a 15 px bar gives 485.
      val width = editor.scrollingModel.visibleArea.width - editor.scrollPane.verticalScrollBar.width
      // Narrow views are clamped, so a 150 px result becomes 200.
      return max(width, MIN_WIDTH)
    }

    protected val editor: EditorImpl?
      get() {
        // Walks up the parent chain to the nearest enclosing editor component, giving null when
        // there is none.
        return generateSequence<Container>(parent) { it.parent }.filterIsInstance<EditorComponentImpl>().firstOrNull()?.editor
      }
  }

  /**
   * This is called from the background coroutine, not on the EDT.
   */
  abstract suspend fun addEmbedContent(project: Project, printer: HttpClientMessagePrinter, fileType: FileType)

}
