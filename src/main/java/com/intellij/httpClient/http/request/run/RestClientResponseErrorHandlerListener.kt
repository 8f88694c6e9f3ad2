package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.RestClientResponseListener

/**
 * A listener that reports a failed request by its error's message.
 */
abstract class RestClientResponseErrorHandlerListener : RestClientResponseListener {
  override fun onErrorResponse(throwable: Throwable) {
    // Falls back to toString() when the throwable has no message, so the reported text is never
    // null.
    onErrorResponse(throwable.localizedMessage ?: throwable.toString())
  }
}
