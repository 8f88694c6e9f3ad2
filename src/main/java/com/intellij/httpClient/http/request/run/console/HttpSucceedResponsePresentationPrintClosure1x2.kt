/*
 * Prints the summary of a succeeded response through one printer: an optional newline, then the
 * response file path, the status and the cookie storage, in that order.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult
import com.intellij.openapi.project.Project

import kotlinx.coroutines.CoroutineScope

internal class HttpSucceedResponsePresentationPrintClosure1x2(private val needsEnterAfterHeader: Boolean,
                                                              private val printer: HttpClientMessagePrinter,
                                                              private val presentation: HttpSucceedResponsePresentation,
                                                              private val pathToResponse: HttpRequestResponseFileResult?,
                                                              private val project: Project
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The newline goes out as system output only when the caller has flagged that the header needs
    // a line break after it.
    if (needsEnterAfterHeader) {
      printer.print("\n", ConsoleViewContentType.SYSTEM_OUTPUT)
    }
    // pathToResponse may be null. It is passed on as is, and printResponseFilePath decides what to
    // print.
    presentation.printResponseFilePath(printer, pathToResponse)
    presentation.printStatus(printer)
    presentation.printCookieStorage(project, printer)
  }
}
