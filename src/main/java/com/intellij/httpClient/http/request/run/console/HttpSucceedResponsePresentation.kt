/*
 * Prints a successful HTTP response to the client console. The header is printed at once on the
 * calling thread, and the rest runs in a coroutine on the HTTP client task dispatcher. That
 * coroutine first waits for a binary body to download, showing a progress inlay, and adds the
 * download time to the response's execution time. It then switches to the EDT to run the printing
 * closure and, in every case, the finish callback. Custom presentations from an extension point
 * are inserted at fixed points: before and after the header, inside the cookie note and after the
 * file path.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.RestClientBundle.message
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.common.StructuredPresentableClientResponse
import com.intellij.httpClient.execution.common.StructuredPresentationHeader
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.httpClient.http.request.cookies.CookieStorageInvalidFileException
import com.intellij.httpClient.http.request.cookies.HttpRequestCookiesStorage
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult
import com.intellij.httpClient.http.request.run.console.single.HEADERS_ID
import com.intellij.httpClient.http.request.run.console.single.HttpResponseFoldingModelFactory
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.util.function.Predicate
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JProgressBar
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow
import kotlin.reflect.KMutableProperty0

/**
 * Keeps the response, a smart pointer to the request it answers and whether the cookie-jar note
 * should be printed; subclasses reuse printHeader, awaitForContent and the exception handler.
 */
open class HttpSucceedResponsePresentation(protected val response: CommonClientResponse,
                                           private val request: SmartPsiElementPointer<HttpRequest>,
                                           private val withCookieJar: Boolean) : HttpResponsePresentation() {

  private val body = response.body

  override fun canBeReformatted() = false

  /**
   * A response with no recorded execution time reports 0 ms.
   */
  override fun getExecutionTime() = response.executionTime ?: 0L

  /**
   * Only an Empty body counts as empty; a zero-length Binary body does not.
   */
  override fun isEmpty() = body is CommonClientResponseBody.Empty

  override fun print(project: Project, printer: HttpClientMessagePrinter,
                     pathToResponse: HttpRequestResponseFileResult?,
                     fileType: FileType,
                     isValid: Predicate<in FileType?>,
                     responseFoldingModelProvider: HttpResponseFoldingModelFactory?,
                     onFinishPrinting: Runnable?) {

    // True means a header was printed but no line break followed it, so the closure below must add
    // one before printing more.
    val needsEnterAfterHeader = printHeader(printer, responseFoldingModelProvider)

    // The default modality state is added to the context so that the EDT switches below still run
    // while a modal dialog is open.
    HttpClientCoroutinesService.getInstance(project).scope(Dispatchers.httpClientTasks +
                                                           ModalityState.defaultModalityState().asContextElement() +
                                                           CoroutineName("Printing response")).launch {
      try {
        // Only Binary bodies are awaited here; other body kinds go straight to the EDT closure.
        if (body is CommonClientResponseBody.Binary) {
          // The property reference lets awaitForContent add the download time to the response's
          // own execution time.
          awaitForContent(body, printer, response::executionTime)
        }

        withContext(Dispatchers.EDT,
                    HttpSucceedResponsePresentationPrintClosure1x2(needsEnterAfterHeader, printer, this@HttpSucceedResponsePresentation,
                                                                   pathToResponse, project))
      }
      catch (ex: Exception) {
        handleResponsePrintingException(ex, printer)
      }
      finally {
        // NonCancellable makes sure onFinishPrinting runs even when the scope is cancelled during
        // the download or the printing.
        withContext(NonCancellable + Dispatchers.EDT, HttpSucceedResponsePresentationPrintClosure1x3(onFinishPrinting))
      }
    }
  }

  protected suspend fun handleResponsePrintingException(e: Exception, printer: HttpClientMessagePrinter) {
    withContext(Dispatchers.EDT, HttpSucceedResponsePresentationHandleResponsePrintingExceptionClosure2(e, printer))
  }

  /**
   * The inlay is shown before suspending on the download, and the content is returned only after
   * its file has been refreshed.
   */
  protected suspend fun awaitForContent(body: CommonClientResponseBody.Binary,
                                        printer: HttpClientMessagePrinter,
                                        timeProperty: KMutableProperty0<Long?>): CommonClientResponseBody.Binary.Content {

    // The descriptor holds the deferred content and a flow of download progress, which the inlay
    // closure receives.
    val (content, bytesReceived) = body.getContentDescriptor()
    // Created on the EDT; the result may be null, in which case nothing needs removing later.
    val disposableInlay = withContext(Dispatchers.EDT,
                                      HttpSucceedResponsePresentationAwaitForContentDisposableInlayClosure(body, printer, bytesReceived))

    try {
      val receivedContent = content.await()
      // A null time counts as 0, so executionTime 120 and downloadingTime 30 give 150, while null
      // and 30 give 30.
      timeProperty.set((timeProperty() ?: 0L) + receivedContent.downloadingTime)

      // The continuation goes to the refresh callback, so this coroutine resumes only when that
      // callback calls it.
      suspendCoroutine<Unit> {
        receivedContent.getFileWithContent().refresh(true, false, HttpSucceedResponsePresentationAwaitForContentClosure2x1x1(it))
      }

      return receivedContent
    }
    finally {
      // Runs on success, failure and cancellation alike, so the progress inlay is always removed
      // from the console.
      disposableInlay?.let {
        withContext(NonCancellable + Dispatchers.EDT, HttpSucceedResponsePresentationAwaitForContentClosure3x1(it))
      }
    }
  }

  fun printCookieStorage(project: Project, printer: HttpClientMessagePrinter) {
    // Without a cookie jar nothing is printed at all, not even a line break.
    if (!withCookieJar) return
    val storage = HttpRequestCookiesStorage.getInstance(project)
    try {
      // When the cookie storage file cannot be read, the catch below prints the error in place of
      // the note.
      if (storage.hasCookies()) {
        printer.print("\n", ConsoleViewContentType.SYSTEM_OUTPUT)
        printer.print(message("http.request.cookie.jar.cookie.preserved"), ConsoleViewContentType.SYSTEM_OUTPUT)
        addCustomPresentations(printer, HttpResponseCustomPresentation.Order.IN_COOKIE)
        printer.print("\n> ${HttpRequestCookiesStorage.getDefaultCookieFilePath(project)}\n", ConsoleViewContentType.NORMAL_OUTPUT)
      }
    }
    catch (ex: CookieStorageInvalidFileException) {
      // The error path still prints the cookie file path, so the user can find and fix the file.
      printer.print("\n", ConsoleViewContentType.SYSTEM_OUTPUT)
      printer.print(message("http.request.cookie.jar.cookie.preserved.failed", ex.message), ConsoleViewContentType.ERROR_OUTPUT)
      printer.print("\n> ${HttpRequestCookiesStorage.getDefaultCookieFilePath(project)}\n", ConsoleViewContentType.NORMAL_OUTPUT)
    }
  }

  /**
   * Returns true only when something was printed and addLineBreak was false. With the default the
   * trailing line break is printed here, and the result is always false.
   */
  protected fun printHeader(printer: HttpClientMessagePrinter,
                            foldingModelFactory: HttpResponseFoldingModelFactory?,
                            addLineBreak: Boolean = true): Boolean {
    addCustomPresentations(printer, HttpResponseCustomPresentation.Order.BEFORE_HEADER)

    // Structured headers print element by element and can fold Summarized elements; other
    // responses use the plain presentationHeader string.
    if (response is StructuredPresentableClientResponse) {
      val header = response.structuredPresentationHeader
      var printedAnything = false
      val foldingModel = foldingModelFactory?.createPlainModel()
      var offset = 0
      header.elements.forEachIndexed { index, element ->
        if (element.text.isNotEmpty()) {
          printedAnything = true
          printer.print(element.text, ConsoleViewContentType.SYSTEM_OUTPUT)
          when (element) {
            is StructuredPresentationHeader.Element.Summarized -> {
              foldingModel?.let {
                // The range covers the element's text only; for text "HTTP/1.1 200" at offset 0 it
                // is 0..12 (end exclusive), leaving out the following line break.
                val range = TextRange.create(offset, offset + element.text.length)
                // The last argument is whether the body is non-Empty.
                it.addFoldingForRelativeRange(range, element.summary, HEADERS_ID, body !is CommonClientResponseBody.Empty)
              }
            }
            else -> Unit
          }
          // Line breaks go between elements, so the last one ends without a break and the
          // addLineBreak step below decides it.
          if (index != header.elements.lastIndex) {
            printer.print("\n", ConsoleViewContentType.SYSTEM_OUTPUT)
          }

          // The +1 accounts for the separating line break: after "HTTP/1.1 200" (12 chars) at
          // offset 0, the next element starts at 13.
          offset += element.text.length + 1
        }
      }
      // AFTER_HEADER presentations appear only when at least one element produced text.
      if (printedAnything) {
        addCustomPresentations(printer, HttpResponseCustomPresentation.Order.AFTER_HEADER)
      }

      if (printedAnything && addLineBreak) {
        printer.print("\n", ConsoleViewContentType.SYSTEM_OUTPUT)
        return false
      }
      return printedAnything
    }

    // A null or empty plain header prints nothing and returns false, so no AFTER_HEADER
    // presentations run.
    val header = response.presentationHeader
    return if (StringUtil.isNotEmpty(header)) {
      printer.print(header, ConsoleViewContentType.SYSTEM_OUTPUT)
      addCustomPresentations(printer, HttpResponseCustomPresentation.Order.AFTER_HEADER)
      if (addLineBreak) {
        printer.print("\n", ConsoleViewContentType.SYSTEM_OUTPUT)
        false
      }
      else {
        true
      }
    }
    else {
      false
    }
  }

  /**
   * Extensions run in the order the extension point lists them, keeping only those registered for
   * the given order.
   */
  private fun addCustomPresentations(printer: HttpClientMessagePrinter,
                                     order: HttpResponseCustomPresentation.Order) {
    CUSTOM_PRESENTATIONS_EP_NAME.getExtensionList()
      .asSequence()
      .filter { it.order == order }
      .forEach { it.print(response, request, printer) }
  }

  fun printStatus(printer: HttpClientMessagePrinter) {
    // A blank footer is skipped entirely, with no line break.
    if (response.presentationFooter.isNotBlank()) {
      printer.print(response.presentationFooter + "\n", ConsoleViewContentType.SYSTEM_OUTPUT)
    }
  }

  fun printResponseFilePath(printer: HttpClientMessagePrinter, pathToResponse: HttpRequestResponseFileResult?) {
    // An error result prints only the error message line, without the blank line that ends the
    // other branch.
    if (pathToResponse is HttpRequestResponseFileResult.Error) {
      printer.print("> ", ConsoleViewContentType.ERROR_OUTPUT)
      printer.print(message("rest.client.request.response.file.error.message", pathToResponse.error.localizedMessage), ConsoleViewContentType.ERROR_OUTPUT)
      printer.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
    }
    else {
      // An ExactFile with a null or empty name, or any other result kind including null, falls
      // through to the body-empty message.
      if (pathToResponse is HttpRequestResponseFileResult.ExactFile && StringUtil.isNotEmpty(pathToResponse.fileName)) {
        printer.print(message("rest.client.request.response.file.created.message") + "\n", ConsoleViewContentType.NORMAL_OUTPUT)
        printer.print("> ${pathToResponse.fileName}", ConsoleViewContentType.NORMAL_OUTPUT)
        addCustomPresentations(printer, HttpResponseCustomPresentation.Order.AFTER_FILE_PATH)
      }
      else {
        printer.print(message("rest.client.request.response.body.empty"), ConsoleViewContentType.NORMAL_OUTPUT)
      }
      // Both non-error branches end with a blank line.
      printer.print("\n\n", ConsoleViewContentType.NORMAL_OUTPUT)
    }
  }

  companion object {
    private val CUSTOM_PRESENTATIONS_EP_NAME =
      ExtensionPointName<HttpResponseCustomPresentation>("com.intellij.httpClient.responseCustomPresentation")
  }

  /**
   * A known declared size gives a determinate 0 to 100 bar with a "received of total" label; an
   * unknown size gives an indeterminate bar with only the received amount. Both start at "0 B".
   */
  internal class DownloadingProgressBar(val declaredSize: Long?) : JPanel(BorderLayout()) {
    val progress: JProgressBar
    val statusText: JLabel

    init {
      if (declaredSize != null) {
        progress = JProgressBar(0, 100).apply {
          isIndeterminate = false
        }
        statusText = JLabel(message("rest.client.request.response.downloading.with.bound.status", "0 B",
                                    StringUtil.formatFileSize(declaredSize)))
      }
      else {
        progress = JProgressBar().apply {
          isIndeterminate = true
        }
        statusText = JLabel(message("rest.client.request.response.downloading.without.bound.status", "0 B"))
      }
      add(progress, BorderLayout.CENTER)
      add(statusText, BorderLayout.EAST)
      // Padding around the label.
      statusText.border = JBUI.Borders.empty(5)
      statusText.background = null
      progress.background = null
      // A null background makes each of these components draw with its parent's background.
      background = null
    }

    /**
     * Progress updates are collected on the HTTP client task dispatcher in the given scope, so the
     * panel stops updating when that scope is cancelled.
     */
    fun attachIn(coroutineScope: CoroutineScope, bytesReceived: StateFlow<CommonClientResponseBody.Binary.DownloadingStatus>) {
      coroutineScope.launch(Dispatchers.httpClientTasks,
                            block = HttpSucceedResponsePresentationDownloadingProgressBarAttachInClosure(bytesReceived, this))
    }

    /**
     * Truncates toward zero: 512 of 2048 gives 25, and 1023 of 2048 gives 49.
     */
    fun Long.toPercentOf(allValue: Long) = ((this / allValue.toDouble()) * 100).toInt()

    override fun addNotify() {
      super.addNotify()
      // clear the parent's background as well, now that the panel is attached
      this.parent.background = null
    }
  }
}
