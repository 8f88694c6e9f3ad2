// Stand-in for the host IDE's endpoints view items: only the members this code calls. An element item is an endpoint
// listed in the view, with its URL targets.
package com.intellij.microservices.endpoints

import com.intellij.microservices.url.UrlTargetInfo

interface EndpointsListItem

class EndpointsElementItem(val urlTargetInfos: List<UrlTargetInfo>?) : EndpointsListItem {
  val isValid: Boolean get() = true
}
