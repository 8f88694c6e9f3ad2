package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.RestClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponse

object HttpClientResponseHandlerExecutorUtil {
  /** Whether the body should be given to the handler as parsed JSON: application/json and the `+json` types. */
  @JvmStatic
  fun isLikelyJsonMimeType(response: CommonClientResponse): Boolean {
    val mimeType = (response as? RestClientResponse)?.contentType?.mimeType ?: return false
    return mimeType == "application/json" || mimeType.endsWith("+json") || mimeType.endsWith("/json")
  }
}
