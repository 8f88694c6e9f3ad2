/*
 * Records usage-statistics counter events for converting curl commands: a start, a success, or a
 * failure that carries a parse error type. The three events are registered on one event log group,
 * and each public entry point logs its event with the "from" field set to "curl".
 */
package com.intellij.httpClient.http.request

import com.intellij.httpClient.converters.curl.exceptions.CurlParseErrorType
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.StringEventField
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.util.text.StringUtil

object HttpClientConversionsLogger : CounterUsagesCollector() {
  override fun getGroup(): EventLogGroup = GROUP

  /**
   * This must be declared above the event fields, because object initialization runs top to bottom
   * and the registerEvent calls below need GROUP to exist already.
   */
  private val GROUP: EventLogGroup = EventLogGroup("http.client.conversions", 2)

  /**
   * The only allowed value is "curl", which is the value every log call passes.
   */
  private val FROM_FIELD: StringEventField = EventFields.String("from", listOf("curl"))
  private val STARTED: EventId1<String> = GROUP.registerEvent("started", FROM_FIELD)
  private val SUCCEED: EventId1<String> = GROUP.registerEvent("succeed", FROM_FIELD)
  private val FAILED: EventId2<String, CurlParseErrorType> = GROUP.registerEvent(
    "failed",
    FROM_FIELD,
    EnumEventField("error", CurlParseErrorType::class.java, null) { StringUtil.toLowerCase(it.name) }
  )

  @JvmStatic
  fun logFromCurlStarted() {
    STARTED.log("curl")
  }

  @JvmStatic
  fun logFromCurlSucceed() {
    SUCCEED.log("curl")
  }

  @JvmStatic
  fun logFromCurlFailed(errorType: CurlParseErrorType) {
    FAILED.log("curl", errorType)
  }
}
