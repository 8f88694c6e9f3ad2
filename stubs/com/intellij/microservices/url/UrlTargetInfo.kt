// Stand-in for the host IDE's URL targets (the endpoints that frameworks and specifications declare): only the
// members this code calls.
package com.intellij.microservices.url

interface UrlTargetInfo {
  /** Schemes with their separator, such as `http://`. */
  val schemes: List<String>
  val authorities: List<String>
  val path: UrlPath
  val methods: Set<String>
  val contentTypes: Set<String>
}
