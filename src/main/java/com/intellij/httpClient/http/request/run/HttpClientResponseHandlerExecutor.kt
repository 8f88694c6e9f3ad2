/*
 * Contract for a response script runner: configureStdout picks the output printer, execute runs
 * the script on a session and response, and close ends the executor's use.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter

interface HttpClientResponseHandlerExecutor {
  fun configureStdout(printer: HttpClientOutputPrinter)

  @Throws(ExecutionException::class)
  suspend fun execute(
    session: HttpClientSession,
    response: CommonClientResponse,
    script: String,
  ): HttpResponseExecutionResult

  suspend fun close()
}
