package com.intellij.httpClient.actions.generation

/**
 * URLs to write as requests, with the schemes and authorities their host is chosen from.
 */
class HttpRequestUrlsGenerationRequest(
  val urls: List<HttpRequestUrlPathInfo>,
  val context: RequestUrlContextInfo = RequestUrlContextInfo.DEFAULT_CONTEXT,
) {
  /**
   * Not a data class: equality stays by identity, and the default strategy keys its map by the
   * request.
   */
  override fun toString(): String = "HttpRequestUrlsGenerationRequest(urls=$urls, context=$context)"
}
