package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Keeps, for each endpoint shown alone in the endpoints tab (one generation request of one URL), what the tab showed
 * for it, so that selecting it again restores the edited requests and the console; and tells the tab's views of changes.
 */
@Service(Service.Level.PROJECT)
class HttpClientEndpointsTabStatePreserver {
  /**
   * Keyed by identity hash, so a request generated again with the same identity finds its stored
   * state.
   */
  private val states = createDefaultStateContainer()
  @Volatile
  private var current: HttpRequestIdentity? = null
  /**
   * tryEmit never suspends. Up to 16 updates can wait for slow collectors; past that tryEmit
   * returns false and the update is lost. With no collectors the update is discarded.
   */
  private val updates = MutableSharedFlow<HttpClientTabUpdate>(extraBufferCapacity = 16)

  val httpClientTabUpdates: SharedFlow<HttpClientTabUpdate> get() = updates

  fun getCachedHttpTabState(request: HttpRequestUrlsGenerationRequest): HttpClientTabState? =
    states[HttpRequestIdentity.fromStringifiedIdentity(request)]

  /** The tab now shows [generationRequests]; only a single request of a single URL is kept. */
  fun fireCurrentGenerationRequestChanged(generationRequests: List<HttpRequestUrlsGenerationRequest>) {
    // Several requests, or one request with several URLs, clear current, so later text and console
    // changes are not stored for them.
    current = generationRequests.singleOrNull()?.takeIf { it.urls.size == 1 }?.let(HttpRequestIdentity::fromStringifiedIdentity)
  }

  fun fireTextForCurrentRequestChanged(text: String, modificationStamp: Long) {
    val identity = current ?: return
    // Text and stamp are replaced, while console visibility carries over (false for a new entry).
    states.compute(identity) { _, state -> HttpClientTabState(text, modificationStamp, state?.isConsoleVisible ?: false) }
  }

  fun fireConsoleVisibilityForCurrentRequestChanged(isConsoleVisible: Boolean) {
    // With no current request nothing is stored, but the update below is still emitted to the
    // tab's views.
    current?.let { identity ->
      states.compute(identity) { _, state -> HttpClientTabState(state?.cachedRequestText, state?.modificationStamp ?: 0L, isConsoleVisible) }
    }
    updates.tryEmit(HttpClientTabUpdate.ConsoleVisibilityChanged(isConsoleVisible))
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): HttpClientEndpointsTabStatePreserver = project.getService(HttpClientEndpointsTabStatePreserver::class.java)

    suspend fun getInstanceAsync(project: Project): HttpClientEndpointsTabStatePreserver = getInstance(project)
  }
}
