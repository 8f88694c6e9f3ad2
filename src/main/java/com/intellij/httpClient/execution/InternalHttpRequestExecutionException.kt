package com.intellij.httpClient.execution

/**
 * A request made by the client itself (not from a file) failed; [request] is what was sent.
 */
class InternalHttpRequestExecutionException(val request: RestClientRequest, cause: Throwable)
  : Exception(cause.message ?: cause.toString(), cause)
