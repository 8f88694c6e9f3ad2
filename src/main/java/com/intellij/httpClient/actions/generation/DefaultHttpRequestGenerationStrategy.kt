/*
 * Computes the URL infos of all generation requests in one read action and keeps every method of
 * each URL. Creates the scratch file in a write action, then waits for its text editor through a
 * message-bus subscription. After each generation request it runs the host chooser, then the body
 * and Content-Type insertion, on that request's targets. After all of them it starts one
 * placeholder replacer over the requests that contain placeholders.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.HttpRequestPlaceholderUtil
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Generation into a new scratch file `generated-requests.http` opened in an editor: one request per method of each URL;
 * the user chooses the host of each generation request's requests, then their Content-Type and body, then the values
 * of their placeholders.
 */
object DefaultHttpRequestGenerationStrategy : HttpRequestGenerationStrategy {
  /**
   * Name of the scratch file that each generation creates.
   */
  private const val FILE_NAME = "generated-requests.http"

  /** The URL infos of each generation request, with their query parameters and bodies computed. */
  suspend fun preprocessRequests(generationRequests: List<HttpRequestUrlsGenerationRequest>)
    : Map<HttpRequestUrlsGenerationRequest, List<HttpRequestUrlPathInfo.Computed>> =
    readAction { generationRequests.associateWith { request -> request.urls.map { it.compute() } } }

  /**
   * Delegates to the public overload, whose read action runs compute() on every URL info; the
   * project is not needed for that.
   */
  override suspend fun preprocessRequests(project: Project, generationRequests: List<HttpRequestUrlsGenerationRequest>)
    : Map<HttpRequestUrlsGenerationRequest, List<HttpRequestUrlPathInfo.Computed>> = preprocessRequests(generationRequests)

  /**
   * Each method of every URL gets its own request, whatever the generation request.
   */
  override fun generationRequestMethodSubstitutionStrategy(generationRequest: HttpRequestUrlsGenerationRequest): MethodSubstitutionStrategy =
    MethodSubstitutionStrategy.ALL_METHODS

  override suspend fun getFileAndEditor(project: Project): Pair<VirtualFile, Editor>? {
    // createScratchFile changes the file system, hence the write action; the file starts empty. A
    // null file ends the generation with null, and so does an editor that is not a text editor.
    val file = writeAction { ScratchRootType.getInstance().createScratchFile(project, FILE_NAME, HttpRequestLanguage, "") } ?: return null
    val editor = prepareEditorForFile(project, file) ?: return null
    return file to editor
  }

  override suspend fun processAfterGenerationRequestCompleted(generationRequest: HttpRequestUrlsGenerationRequest,
                                                              requestTargets: Map<HttpRequestTarget, HttpRequestUrlPathInfo.Computed>,
                                                              currentEditor: Editor) {
    // Returns before starting either chooser when this generation request produced no targets.
    if (requestTargets.isEmpty()) return
    // The host is chosen among the target keys, with the generation request's schemes and
    // authorities as context. The body and Content-Type are inserted only after that, from each
    // target's computed info.
    HttpHostChooser(requestTargets.keys).chooseHost(currentEditor, generationRequest.context)
    HttpRequestBodyInsertion(requestTargets, true).insertRequestBodyAndContentType(currentEditor)
  }

  override suspend fun processAllRequests(requests: List<HttpRequest>, currentEditor: Editor) {
    // Only requests that hold placeholders are passed on, and no replacer is made when none do.
    val withPlaceholders = requests.filter(HttpRequestPlaceholderUtil::containsPlaceholder)
    if (withPlaceholders.isNotEmpty()) HttpPlaceholdersReplacer(withPlaceholders).replace(currentEditor)
  }

  /** Opens [file] in an editor and waits until that editor is selected; null when the editor is no text editor. */
  suspend fun prepareEditorForFile(project: Project, file: VirtualFile): Editor? =
    withContext(Dispatchers.EDT) { (loadEditor(project, file) as? TextEditor)?.editor }

  /**
   * Turns the asynchronous opening into a suspension. Closure 2x3 listens for file editor events
   * for this file and is given cont and the connection. Closure 2x4 opens the file through
   * FileEditorManager, and it runs only after the subscription, so events fired by the opening
   * reach the listener.
   */
  private suspend fun loadEditor(project: Project, file: VirtualFile): FileEditor? = suspendCancellableCoroutine { cont ->
    val connection = project.messageBus.connect()
    // Registered before subscribing, so a cancellation at any later point reaches closure 2x2,
    // which holds the connection.
    cont.invokeOnCancellation(DefaultHttpRequestGenerationStrategyLoadEditorClosure2x2(connection))
    connection.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, DefaultHttpRequestGenerationStrategyLoadEditorClosure2x3(file, cont, connection))
    DefaultHttpRequestGenerationStrategyLoadEditorClosure2x4(FileEditorManager.getInstance(project), file).run()
  }
}
