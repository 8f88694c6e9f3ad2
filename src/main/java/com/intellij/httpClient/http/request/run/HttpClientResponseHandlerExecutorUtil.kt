package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.RestClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponse

object HttpClientResponseHandlerExecutorUtil {
  /** Whether the body should be given to the handler as parsed JSON: types ending in `/json` or `+json`. */
  @JvmStatic
  fun isLikelyJsonMimeType(response: CommonClientResponse): Boolean {
    // A non-HTTP response, or one without a content type, is not JSON. The check is
    // case-sensitive: "application/problem+json" matches, "application/JSON" does not.
    val mimeType = (response as? RestClientResponse)?.contentType?.mimeType ?: return false
    return mimeType.endsWith("/json") || mimeType.endsWith("+json")
  }
}
