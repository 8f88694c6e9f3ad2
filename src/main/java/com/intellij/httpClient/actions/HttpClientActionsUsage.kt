package com.intellij.httpClient.actions

import com.intellij.httpClient.http.request.run.HttpRequestInvalidLogFileException
import com.intellij.openapi.project.Project

/**
 * Usage statistics of the client's actions. Nothing collects them here, so logging an event does nothing.
 */
object HttpClientActionsUsage {
  /**
   * The data is discarded; the type parameter only fixes what callers pass.
   */
  class EventId<T> {
    fun log(data: T) {}
  }

  /**
   * Like EventId, but with the project the event belongs to; nothing is recorded.
   */
  class ProjectEventId<T> {
    fun log(project: Project, data: T) {}
  }

  /** A request was added to the history log; the data is the length of its text. */
  @JvmField
  val REQUEST_ADDED_TO_HISTORY_EVENT_ID: EventId<Int> = EventId()

  /** A request could not be added to the history log; the data is why. */
  @JvmField
  val REQUEST_ADDING_TO_HISTORY_FAILED_EVENT_ID: EventId<HttpRequestInvalidLogFileException.ProblemType> = EventId()

  /** An entry of the examples collection popup was chosen; the data is the file name or "HTTP Client Help". */
  @JvmField
  val COLLECTION_POPUP_OPTION_CHOSEN: ProjectEventId<String> = ProjectEventId()
}
