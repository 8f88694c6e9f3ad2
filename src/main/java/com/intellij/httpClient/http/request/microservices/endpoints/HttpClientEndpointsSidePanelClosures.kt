package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.httpClient.actions.generation.HttpGenerationUsageCollector
import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest
import com.intellij.microservices.endpoints.EndpointsListItem
import com.intellij.openapi.application.readAction
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.resume

/** The panel is available when a selected endpoint has a URL target of an HTTP or WebSocket scheme. */
internal class HttpClientEndpointsSidePanelIsAvailableClosure2(private val selectedItems: List<EndpointsListItem>)
  : suspend (CoroutineScope) -> Boolean {
  /**
   * Runs in a read action and is true as soon as one selected HTTP URL target is found.
   */
  override suspend fun invoke(scope: CoroutineScope): Boolean = readAction { getSelectedHttpUrlTargetInfo(selectedItems).any() }
}

/** Shows the requests of the selected endpoints in the panel's editor, or the empty panel when there are none. */
internal class HttpClientEndpointsSidePanelUpdateClosure2x2(
  private val panel: HttpClientEndpointsSidePanel,
  private val generationRequests: List<HttpRequestUrlsGenerationRequest>,
  private val cachingStrategy: HttpClientTabStateCachingStrategy,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The old highlighters and components are cleared even when the new selection has no requests,
    // so nothing of the previous selection stays.
    panel.removeHighlighters()
    panel.component.removeAll()
    if (generationRequests.isNotEmpty()) {
      panel.showEditor()
      panel.addRequests(generationRequests, cachingStrategy)
    }
    // Needed after removing and adding children so Swing lays the panel out again.
    panel.component.revalidate()
  }
}

/** Resumes the waiting substitution once focus has settled down. */
internal class HttpClientEndpointsSidePanelRunSubstitutionClosure2x1(private val continuation: CancellableContinuation<Unit>) : Runnable {
  override fun run() {
    // Skips a continuation that was already resumed or cancelled; resuming one twice throws
    // IllegalStateException.
    if (continuation.isActive) continuation.resume(Unit)
  }
}

/** Runs the action of the clicked highlighter on mouse release; after a successful choice the caret goes to the next. */
internal class HttpClientEndpointsSidePanelInitHttpClientMouseReleasedClosure2x1(
  private val panel: HttpClientEndpointsSidePanel,
  private val event: RangeHighlighterEvent,
  private val offset: Int,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val result = panel.runSubstitution(event.rangeHighlighter, event.action)
    // Logged as a click whatever the result; only a successful template moves the caret on from
    // offset.
    panel.logSubstitution(result, HttpGenerationUsageCollector.InvokedBy.CLICK)
    if (result.templateSuccessful) panel.navigateToNextHighlighter(offset)
  }
}
