/*
 * Declares the event ids, typed fields and enums of request-run statistics. Callers pair a field
 * with a value through `with` and pass the pairs to `log`, which discards them.
 */
package com.intellij.httpClient.http.request.run.statistics

/**
 * Usage statistics of request runs. Nothing collects them here, so logging an event does nothing.
 */
object HttpClientExecutionUsageCollector {
  class EventId {
    /**
     * Accepts any number of values, nulls included, and keeps none of them.
     */
    fun log(vararg data: Any?) {}
  }

  class EventField<T> {
    /**
     * Neither checks nor converts the value.
     */
    fun with(value: T): Pair<EventField<T>, T> = this to value
  }

  enum class UsedHttpProtocol { DEFAULT, HTTP_1, HTTP_2, HTTP_2_PRIOR_KNOWLEDGE }

  enum class OAuth2ExecutionTypes { UNDEFINED, USE_EXISTING, REFRESH }

  enum class OAuth2ExecutionStatus { CONFIGURATION_FAILED, SUCCESS }

  @JvmField
  val REQUEST_EXECUTION_EVENT_ID: EventId = EventId()

  @JvmField
  val REQUEST_METHOD_FIELD: EventField<String> = EventField()

  @JvmField
  val PRE_REQUEST_HANDLER_FIELD: EventField<Boolean> = EventField()

  @JvmField
  val RESPONSE_HANDLER_FIELD: EventField<Boolean> = EventField()

  @JvmField
  val SENT_TO_LOCALHOST_FIELD: EventField<Boolean> = EventField()

  @JvmField
  val HTTP_PROTOCOL_USED_EVENT_ID: EventId = EventId()

  @JvmField
  val AUTH_LOG_FROM_CONSOLE_OPENED_EVENT_ID: EventId = EventId()

  @JvmField
  val OAUTH2_USED_EVENT_ID: EventId = EventId()

  enum class RunRequestType { RUN_ALL, RUN_ONE }

  enum class RunRequestPlace { ENDPOINTS_TAB }

  @JvmField
  val RUN_REQUEST_ACTION_EVENT_ID: EventId = EventId()
}
