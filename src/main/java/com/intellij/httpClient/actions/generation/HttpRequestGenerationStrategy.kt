package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Where and how [HttpRequestGenerationManager] writes generated requests: it computes the URL infos, gives the file and
 * editor, the methods of each request, and finishes the requests of each generation request (host, body) and of all.
 */
interface HttpRequestGenerationStrategy {
  /**
   * The default strategy maps every generation request it is given, all within one read action.
   */
  suspend fun preprocessRequests(project: Project, generationRequests: List<HttpRequestUrlsGenerationRequest>)
    : Map<HttpRequestUrlsGenerationRequest, List<HttpRequestUrlPathInfo.Computed>>

  /**
   * The default strategy gives ALL_METHODS for every generation request.
   */
  fun generationRequestMethodSubstitutionStrategy(generationRequest: HttpRequestUrlsGenerationRequest): MethodSubstitutionStrategy

  /**
   * The default strategy returns null when the scratch file or its text editor cannot be made.
   */
  suspend fun getFileAndEditor(project: Project): Pair<VirtualFile, Editor>?

  suspend fun processAfterGenerationRequestCompleted(generationRequest: HttpRequestUrlsGenerationRequest,
                                                     requestTargets: Map<HttpRequestTarget, HttpRequestUrlPathInfo.Computed>,
                                                     currentEditor: Editor)

  /**
   * The default strategy acts only on requests that still hold placeholders.
   */
  suspend fun processAllRequests(requests: List<HttpRequest>, currentEditor: Editor)
}
