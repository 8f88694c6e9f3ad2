package com.intellij.httpClient.http.request.run.console.single

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The console view of a single request; it gives actions the response and the file type it is shown as. */
internal class HttpSingleResponseConsoleDelegateClosure(private val responseConsole: HttpSingleResponseConsole, project: Project)
  : ConsoleViewImpl(project, true) {
  /**
   * Actions look data up by key name; the response and selected file type come from the response
   * console, everything else from the base view.
   */
  override fun getData(dataId: String): Any? = when (dataId) {
    HttpSingleResponseConsole.HTTP_RESPONSE_DATA_KEY.name -> responseConsole.response
    // Read when asked, so actions see the file type selected at that moment.
    HttpSingleResponseConsole.HTTP_RESPONSE_SELECTED_FILE_TYPE.name -> responseConsole.selectedFileType.get()
    else -> super.getData(dataId)
  }
}

/** Opens the tab with the request as it was sent. */
internal class HttpSingleResponseConsoleClosure1x1x1(private val responseConsole: HttpSingleResponseConsole) : suspend (CoroutineScope) -> Unit {
  /**
   * Runs in the coroutine scope it is given.
   */
  override suspend fun invoke(scope: CoroutineScope) = responseConsole.console.createAndOpenRequestTab()
}

/** Opens the tab with the authorization log. */
internal class HttpSingleResponseConsoleNotifyAboutAuthorizationClosure1x1x1(private val responseConsole: HttpSingleResponseConsole)
  : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = responseConsole.console.createAndOpenAuthLogTab()
}

/**
 * Once the console is cleared for another file type, prints the response again as [fileType]; it listens for that
 * one change only.
 */
internal class HttpSingleResponseConsoleHttpResponseReformatBaseActionSetSelectedClosure(
  private val document: Document,
  private val responseConsole: HttpSingleResponseConsole,
  private val fileType: FileType,
) : DocumentListener {
  /**
   * Fires on the clear that comes before the console is filled again for the new file type.
   */
  override fun beforeDocumentChange(event: DocumentEvent) {
    // Removed first, so only this one change starts a reprint.
    document.removeDocumentListener(this)
    // The reprint runs in the response console's scope, not inside the document change.
    responseConsole.scope.launch(block = HttpSingleResponseConsoleHttpResponseReformatBaseActionSetSelectedBeforeDocumentChangeClosure1x1x1(responseConsole, fileType))
  }
}
