/*
 * Keeps a per-project history of messages sent from the bidirectional client console, stored in
 * the workspace file without roaming and capped at 50 entries, with the oldest dropped first. Each
 * caller of observeHistory gets its own cursor, which reads entries through historyAt, where 0 is
 * the newest entry and -1 is the empty top position just past it. After each addition,
 * addToHistory notifies every cursor so that it keeps pointing at the same entry.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.xmlb.annotations.XCollection

@Service(Service.Level.PROJECT)
@State(
  name = "HttpClientBidiClientMessagesInputHistory",
  storages = [Storage(StoragePathMacros.WORKSPACE_FILE, roamingType = RoamingType.DISABLED)]
)
class HttpClientBidiClientMessagesInputHistory
  : SimplePersistentStateComponent<HttpClientBidiClientMessagesInputHistory.HistoryEntries>(HistoryEntries()),
    Disposable {

  companion object {
    fun getInstance(project: Project): HttpClientBidiClientMessagesInputHistory = project.service()
  }

  val historySize: Int get() = state.entries.size

  private val observers: MutableList<HistoryObserverImpl> = mutableListOf()

  fun observeHistory(): HistoryObserver {
    val newObserver = HistoryObserverImpl()
    observers += newObserver
    Disposer.register(this, newObserver)
    return newObserver
  }

  fun historyAt(index: Int): HistoryEntry? {
    // Reverses the stored order, so index 0 is the last (newest) element. Out-of-range indexes,
    // including -1, give null; with entries [a, b, c], historyAt(1) is b.
    return state.entries.getOrNull(state.entries.lastIndex - index)
  }

  fun addToHistory(text: String, language: EntryLanguage) {
    state.entries.add(HistoryEntry(text, language))
    // Trims from the front, so only the 50 newest entries remain.
    if (state.entries.size > 50) {
      val diff = state.entries.size - 50
      repeat(diff) {
        state.entries.removeFirst()
      }
    }
    // Notifying after the trim lets observers clamp against the new size.
    observers.forEach {
      it.handleEntryAddedToTop()
    }
  }

  class HistoryEntries : BaseState() {
    @get:XCollection(style = XCollection.Style.v2)
    val entries: MutableList<HistoryEntry> by list()
  }

  class HistoryEntry : BaseState {
    var text: String? by string()
    var language: EntryLanguage by enum(EntryLanguage.TEXT)

    constructor() {
      // no-args constructor for serialization
    }

    constructor(text: String, language: EntryLanguage) {
      this.text = text
      this.language = language
    }
  }

  enum class EntryLanguage {
    JSON,
    XML,
    TEXT,

    @Suppress("unused")
    HTML
  }

  sealed interface HistoryObserver : Disposable {
    fun addToTop(text: String, language: EntryLanguage)

    val entry: HistoryEntry?
    fun moveNext(): HistoryEntry?
    fun movePrevious(): HistoryEntry?
  }

  private inner class HistoryObserverImpl : HistoryObserver {

    override fun addToTop(text: String, language: EntryLanguage) {
      // Resetting first keeps this observer at the top after handleEntryAddedToTop, while other
      // observers shift.
      moveToTop()
      addToHistory(text, language)
    }

    private var currentIndex: Int = -1

    private fun moveToTop() {
      currentIndex = -1
    }

    override fun moveNext(): HistoryEntry? {
      // Moves toward newer entries; from the newest entry (0) it returns to the top and yields
      // null, and at the top it stays put.
      if (currentIndex == 0) {
        currentIndex = -1
        return null
      }
      if (currentIndex < 1) return null
      val entry = historyAt(currentIndex - 1) ?: return null
      currentIndex--
      return entry
    }

    override fun movePrevious(): HistoryEntry? {
      // Moves toward older entries, so the first call from -1 yields the newest entry; past the
      // oldest it returns null and leaves the index unchanged.
      if (currentIndex >= historySize) return null
      val entry = historyAt(currentIndex + 1) ?: return null
      currentIndex++
      return entry
    }

    override val entry: HistoryEntry?
      get() {
        // This reads through historyAt, so it counts from the newest end.
        return historyAt(currentIndex)
      }

    override fun dispose() {
    }

    fun handleEntryAddedToTop() {
      // The new entry takes index 0, so a cursor below the top shifts by one to keep its entry:
      // with [a, b, c] and the cursor on b at 1, adding d moves it to 2, still b.
      if (currentIndex != -1) {
        currentIndex++
      }
      // If trimming pushed the entry out, the index is clamped to the oldest entry.
      if (currentIndex >= historySize) {
        currentIndex = state.entries.lastIndex
      }
    }
  }

  override fun dispose() {
    observers.forEach(Disposer::dispose)
  }
}
