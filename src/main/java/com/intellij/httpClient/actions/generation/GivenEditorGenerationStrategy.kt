package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.microservices.endpoints.GenerateFirstMethodStrategy
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.util.startOffset

/**
 * HTTP Request Generation Strategy
 * for the case when the editor,
 * where all requests must be generated,
 * is prepared in advance and is already
 * given as the argument.
 */


// TODO: test on placeholders don't insert, just like when you generate urls from single url {{host}} does not insert {{host}}

open class GivenEditorGenerationStrategy(val editor: Editor,
                                    val file: VirtualFile,
                                    val project: Project): HttpRequestGenerationStrategy {
  /**
   * The project argument is not needed; preprocessing depends only on the generation requests.
   */
  override suspend fun preprocessRequests(project: Project,
                                          generationRequests: List<HttpRequestUrlsGenerationRequest>
  ): Map<HttpRequestUrlsGenerationRequest, List<HttpRequestUrlPathInfo.Computed>> {
    return DefaultHttpRequestGenerationStrategy.preprocessRequests(generationRequests)
  }

  /**
   * Every request gets the first HTTP method, so no method choice is offered to the user.
   */
  override fun generationRequestMethodSubstitutionStrategy(generationRequest: HttpRequestUrlsGenerationRequest): MethodSubstitutionStrategy {
    return GenerateFirstMethodStrategy
  }

  // TODO: handle the case when the request has no endpoints

  override suspend fun getFileAndEditor(project: Project): Pair<VirtualFile, Editor> {
    // Both values are fixed at construction, so nothing is opened or awaited here.
    return file to editor
  }

  /**
   * Does nothing, because requests go straight into the given editor when each generation request
   * completes.
   */
  override suspend fun processAllRequests(requests: List<HttpRequest>,
                                          currentEditor: Editor) {  }

  override suspend fun processAfterGenerationRequestCompleted(generationRequest: HttpRequestUrlsGenerationRequest,
                                                              requestTargets: Map<HttpRequestTarget, HttpRequestUrlPathInfo.Computed>,
                                                              currentEditor: Editor) {
    // Only the first authority is used, and first() throws if the list is empty, even after the
    // notEmpty wrapper.
    val host = RequestUrlContextInfo.notEmpty(generationRequest.context).authoritiesWithScheme.first()

    insertRequestsWithoutUserInteraction(host, requestTargets)
  }

  protected suspend fun  insertRequestsWithoutUserInteraction(host: String,
                                                              requestTargets: Map<HttpRequestTarget, HttpRequestUrlPathInfo.Computed>): List<Pair<Int, HttpRequestUrlPathInfo.Computed>> {
    // each offset is shifted by the hosts inserted before it
    val placesToInsert = requestTargets.toList().mapIndexed { i, (request, urlInfo) -> request.startOffset + host.length * i to urlInfo }

    WriteCommandAction.writeCommandAction(project).run<RuntimeException> {
      placesToInsert.forEach { (offset, _) ->
        editor.document.insertString(offset, host)
      }

      // The commit must come before the body insertion below, which reads the PSI of the edited
      // document.
      PsiDocumentManager.getInstance(project).commitDocument(editor.document)
    }

    val insertion = HttpRequestBodyInsertion(requestTargets, false)
    insertion.insertRequestBodyAndContentType(editor)

    // Returns the shifted offsets in insertion order, each paired with its URL info.
    return placesToInsert
  }
}
