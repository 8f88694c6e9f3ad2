package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse

/** A request as it was sent and the response it got. */
data class RequestExecutionResult(val request: CommonClientRequest, val response: CommonClientResponse)

/** A request, its response and when the request started, in milliseconds since the epoch. */
data class ExecutionResult<T : CommonClientRequest>(val request: T, val response: CommonClientResponse, val startTime: Long)
