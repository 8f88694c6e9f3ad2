package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector.EventId

/**
 * Usage statistics of request generation. Nothing collects them here, so logging an event does nothing.
 */
object HttpGenerationUsageCollector {
  /**
   * How a generation was started: by the Enter key or by a click.
   */
  enum class InvokedBy { ENTER, CLICK }

  @JvmField
  val GENERATION_EVENT_ID: EventId = EventId()

  @JvmField
  val OPEN_IN_EDITOR_FROM_ENDPOINTS_EVENT_ID: EventId = EventId()

  @JvmField
  val TEMPLATE_USED_IN_ENDPOINTS_TAB_EVENT_ID: EventId = EventId()
}
