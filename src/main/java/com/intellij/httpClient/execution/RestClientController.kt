package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.http.request.run.info.HttpRunRequestInfo

/**
 * Starts the run of one request and hands its response on to the listener of the run.
 */
interface RestClientController {
  fun onGoButtonClick(requestInfo: HttpRunRequestInfo, withProgress: Boolean, responseListener: RestClientResponseListener)

  /** Lets the listener of [runContext] process [response] of [request]. */
  suspend fun processResponseBody(runContext: RunContext, request: CommonClientRequest, response: CommonClientResponse) {
    // The default just forwards to the listener; an implementation may override it to handle the
    // body first.
    runContext.listener.processResponse(request, response)
  }
}
