package com.intellij.httpClient.postman.converter.dto.httpClient

/**
 * Script lines of a pre-request or response handler. A script written for this client (isEnvionment) runs as it is;
 * one taken over from the collection is written commented out, and when it is a handler of the collection
 * (isResultHandler) it carries a hint to migrate it to this client's API.
 */
data class HttpScript(
  val scriptBody: List<String>,
  val isEnvionment: Boolean,
  val isResultHandler: Boolean,
) {
  /**
   * Only scripts written for this client run. Every script taken over from the collection stays
   * disabled.
   */
  val enabled: Boolean get() = isEnvionment
  /**
   * True only for a taken-over result handler. A client script is never flagged, even when
   * isResultHandler is set.
   */
  val shouldBeMigrated: Boolean get() = !isEnvionment && isResultHandler
}
