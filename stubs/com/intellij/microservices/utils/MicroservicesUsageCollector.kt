// Stand-in for the host IDE's endpoints usage statistics: only the members this code calls. Nothing collects them.
package com.intellij.microservices.utils

object MicroservicesUsageCollector {
  class EventId {
    fun log(vararg data: Any?) {}
  }

  @JvmField
  val ENDPOINTS_HTTP_CLIENT_ACTIVATED_EVENT: EventId = EventId()
}
