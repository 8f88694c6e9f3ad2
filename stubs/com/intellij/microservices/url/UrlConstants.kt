// Stand-in for the host IDE's URL constants: only the members this code calls.
package com.intellij.microservices.url

object UrlConstants {
  @JvmField
  val HTTP_SCHEMES: List<String> = listOf("http://", "https://")

  @JvmField
  val WS_SCHEMES: List<String> = listOf("ws://", "wss://")

  @JvmField
  val HTTP_METHODS: Set<String> = setOf("GET", "POST", "PUT", "PATCH", "DELETE", "HEAD", "OPTIONS", "TRACE")
}
