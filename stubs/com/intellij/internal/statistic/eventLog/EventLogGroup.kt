// Stand-in for the host IDE's usage statistics groups: only the members this code calls. Nothing is recorded or sent.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2

class EventLogGroup(id: String, version: Int) {
  fun <T> registerEvent(eventId: String, field: EventField<T>): EventId1<T> = EventId1()

  fun <T1, T2> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>): EventId2<T1, T2> = EventId2()
}
