package com.intellij.httpClient.execution.common

import com.intellij.httpClient.execution.RestClientResponseListener
import kotlinx.coroutines.CoroutineScope

/**
 * What one run of a request hands to its handler: the listener to report to and the scope the execution lives in.
 */
class RunContext(
  val listener: RestClientResponseListener,
  val requestExecutionScope: CoroutineScope,
)
