/*
 * Generates HTTP request targets in one file for each entry of effectiveRequests and passes them
 * to the strategy. Each entry is created in its own write command inside a write-intent read
 * action, and the strategy gets that entry's targets right away. Targets are kept as smart
 * pointers in requestPointers so they can still be resolved after later entries edit the file.
 * Last, all surviving targets are mapped to their enclosing HttpRequest elements and passed to
 * processAllRequests.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.parentOfType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

internal class HttpRequestGenerationManagerGenerateRequestInHttpEditorClosure2(
  private val effectiveRequests: Map<HttpRequestUrlsGenerationRequest, List<HttpRequestUrlPathInfo.Computed>>,
  private val strategy: HttpRequestGenerationStrategy,
  private val currentEditor: Editor,
  private val manager: HttpRequestGenerationManager,
  private val file: VirtualFile,
) : suspend (CoroutineScope) -> Unit {
  /**
   * If createRequestTargets returns null for any entry, invoke returns at once, so no later entry
   * and no processAllRequests call runs.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    // Pointers gathered across every entry, so the final step sees requests created by all groups.
    val requestPointers = mutableListOf<SmartPsiElementPointer<HttpRequestTarget>>()
    effectiveRequests.forEach { (generationRequest, infos) ->
      val reqTargets = writeIntentReadAction {
        createRequestTargets(
          strategy,
          generationRequest,
          manager,
          requestPointers,
          scope,
          file,
          infos,
        )
      } ?: return
      strategy.processAfterGenerationRequestCompleted(generationRequest, reqTargets, currentEditor)
    }
    val list = writeIntentReadAction {
      // Pointers that no longer resolve are dropped, and each target is lifted to the HttpRequest
      // that contains it, or to itself if it is one.
      requestPointers.mapNotNull { it.element }.mapNotNull { it.parentOfType<HttpRequest>(withSelf = true) }
    }
    strategy.processAllRequests(list, currentEditor)
  }
}

/**
 * Returns null if the PSI file is missing or any created target fails to resolve. requestPointers
 * is extended only when every target resolved.
 */
private fun createRequestTargets(
  strategy: HttpRequestGenerationStrategy,
  generationRequest: HttpRequestUrlsGenerationRequest,
  manager: HttpRequestGenerationManager,
  requestPointers: MutableList<SmartPsiElementPointer<HttpRequestTarget>>,
  scope: CoroutineScope,
  file: VirtualFile,
  infos: List<HttpRequestUrlPathInfo.Computed>,
): Map<HttpRequestTarget, HttpRequestUrlPathInfo.Computed>? {
  val methodSubstitutionStrategy = strategy.generationRequestMethodSubstitutionStrategy(generationRequest)
  val requestTargetsPointers = WriteCommandAction.writeCommandAction(manager.project)
    .withName("Create.Request.From.EndpointsView")
    .withGroupId("Generate.Http.Request")
    .compute<Map<SmartPsiElementPointer<HttpRequestTarget>, HttpRequestUrlPathInfo.Computed>?, Throwable> {
      // Throws if the scope is already cancelled, so nothing is generated after cancellation.
      scope.ensureActive()
      val psiFile = manager.getPsiFile(file) ?: return@compute null
      val requests = manager.generateRequests(infos, psiFile, methodSubstitutionStrategy)

      // Smart pointers let the targets be found again after the write command finishes.
      requests.mapKeys { SmartPointerManager.createPointer(it.key) }
    } ?: return null
  val requestTargets = requestTargetsPointers.entries.associate {
    (it.key.element ?: run {
      logger<HttpRequestUrlPathInfo>().error(RuntimeExceptionWithAttachments("Cannot generate some urls",
                                                                       Attachment("requests-to-generate.txt",
                                                                                  infos.joinToString("\n") { it.toString() })))
      return null
    }) to it.value
  }
  requestPointers.addAll(requestTargetsPointers.keys)
  return requestTargets
}
