package com.intellij.httpClient.execution.common

import kotlinx.coroutines.runBlocking

/**
 * Executes requests of one kind.
 */
interface RequestHandler<R : CommonClientRequest> {
  fun prepareExecutionEnvironment(request: R, runContext: RunContext)

  fun execute(request: R, runContext: RunContext): CommonClientResponse

  /** A handler whose work suspends; the blocking [execute] waits for [executeSuspend]. */
  interface Suspending<R : CommonClientRequest> : RequestHandler<R> {
    suspend fun executeSuspend(request: R, runContext: RunContext): CommonClientResponse

    /**
     * Blocks the calling thread until executeSuspend completes; its exceptions reach the caller
     * unchanged.
     */
    override fun execute(request: R, runContext: RunContext): CommonClientResponse =
      runBlocking { executeSuspend(request, runContext) }
  }
}
