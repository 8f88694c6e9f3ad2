/*
 * A suspending function object that, when run, prints the console's target request line as system
 * output. It then prints the response, if one is set, through the console's printer with the given
 * file type and a new folding model.
 */
package com.intellij.httpClient.http.request.run.console.single

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.fileTypes.FileType
import kotlinx.coroutines.CoroutineScope

internal class HttpSingleResponseConsoleHttpResponseReformatBaseActionSetSelectedBeforeDocumentChangeClosure1x1x1(
  private val responseConsole: HttpSingleResponseConsole,
  private val type: FileType,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // The request line is printed first so that it appears above the response text in the console.
    responseConsole.console.print(responseConsole.targetRequestLine, ConsoleViewContentType.SYSTEM_OUTPUT)

    // The safe call skips response printing when no response is set, leaving only the request
    // line.
    responseConsole.response?.print(
      responseConsole.project,
      responseConsole.printer,
      null,
      type,
      responseConsole.isValidFileType,
      HttpResponseFoldingModel(responseConsole.console),
      null,
    )
  }
}
