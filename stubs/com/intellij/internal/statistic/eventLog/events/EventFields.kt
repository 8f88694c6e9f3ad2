// Stand-in for the host IDE's usage statistics events and fields: only the members this code calls. Logging does nothing.
package com.intellij.internal.statistic.eventLog.events

abstract class EventField<T>

class StringEventField : EventField<String>()

class EnumEventField<T : Enum<*>>(name: String, enumClass: Class<T>, description: String?, transform: (T) -> String?) : EventField<T>()

object EventFields {
  @JvmStatic
  fun String(name: String, allowedValues: List<String>): StringEventField = StringEventField()
}

class EventId1<T> {
  fun log(value: T) {}
}

class EventId2<T1, T2> {
  fun log(value1: T1, value2: T2) {}
}
