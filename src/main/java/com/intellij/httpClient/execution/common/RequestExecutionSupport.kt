package com.intellij.httpClient.execution.common

/**
 * A kind of request execution (plain HTTP, WebSocket, ...): how its requests are converted.
 */
interface RequestExecutionSupport<T : CommonClientRequest> {
  val requestConverter: RequestConverter<T>
}
