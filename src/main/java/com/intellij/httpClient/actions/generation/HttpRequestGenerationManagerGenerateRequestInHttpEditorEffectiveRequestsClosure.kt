package com.intellij.httpClient.actions.generation

import kotlinx.coroutines.CoroutineScope

/** Computes the URL infos of every generation request through the strategy, off the UI thread. */
internal class HttpRequestGenerationManagerGenerateRequestInHttpEditorEffectiveRequestsClosure(
  private val strategy: HttpRequestGenerationStrategy,
  private val manager: HttpRequestGenerationManager,
  private val generationRequests: List<HttpRequestUrlsGenerationRequest>,
) : suspend (CoroutineScope) -> Map<HttpRequestUrlsGenerationRequest, List<HttpRequestUrlPathInfo.Computed>> {
  /**
   * Passes the manager's project to the strategy; the default strategy computes all URL infos in
   * one read action.
   */
  override suspend fun invoke(scope: CoroutineScope): Map<HttpRequestUrlsGenerationRequest, List<HttpRequestUrlPathInfo.Computed>> =
    strategy.preprocessRequests(manager.project, generationRequests)
}
