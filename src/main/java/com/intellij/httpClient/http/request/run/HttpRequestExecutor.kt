/*
 * Runs a list of execution blocks in order, sending each request block to the abstract
 * executeRequest and expanding each run block into the blocks it resolves to, recursively. A run
 * block is resolved under a read action, given the set of files already entered along the current
 * path. Subclasses watch each run through the beforeRun, afterRun and onRunError hooks.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.environment.HttpExecutionBlockWithSubstitutor
import com.intellij.httpClient.http.request.environment.getFromRunBlock
import com.intellij.httpClient.http.request.psi.HttpClientExecutionBlock
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.httpClient.http.request.psi.HttpRunBlock
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableRootSubstitutor
import com.intellij.openapi.application.readAction

abstract class HttpRequestExecutor(private val executionBlocks: List<HttpExecutionBlockWithSubstitutor>) {
  abstract suspend fun executeRequest(request: HttpRequest, substitutor: HttpRequestVariableRootSubstitutor)

  suspend fun start() {
    executionBlocks.forEach { (block, blockSubstitutor) ->
      executeBlock(block, blockSubstitutor, invocationIndex = 0, processedFiles = setOf())
    }
  }

  private suspend fun executeBlock(executionBlock: HttpClientExecutionBlock,
                                   substitutor: HttpRequestVariableRootSubstitutor,
                                   invocationIndex: Int,
                                   processedFiles: Set<HttpRequestPsiFile>) {
    when (executionBlock) {
      is HttpRunBlock -> executeRun(executionBlock, substitutor, invocationIndex, processedFiles)
      is HttpRequestBlock -> executionBlock.request?.let { executeRequest(it, substitutor) }
    }
  }

  private suspend fun executeRun(
    run: HttpRunBlock,
    substitutor: HttpRequestVariableRootSubstitutor,
    invocationIndex: Int = 0,
    processedFiles: Set<HttpRequestPsiFile>,
  ) {
    // A run block outside an HttpRequestPsiFile is skipped without calling any hook.
    val file = readAction { run.containingFile as? HttpRequestPsiFile } ?: return
    val nextProcessedFiles = processedFiles + file
    try {
      try {
        beforeRun(run)
        val blocks = readAction {
          getFromRunBlock(run, substitutor, nextProcessedFiles)
        }
        // The depth check comes after resolution, so nested runs at indices 0 to 10 execute and
        // index 11 throws once its blocks are resolved.
        if (invocationIndex > 10) {
          throw ExecutionException(HttpClientExecutorBundle.message("http.client.request.recursive.file.processing.error"))
        }
        blocks.forEach { (executionBlock, blockSubstitutor) ->
          executeBlock(executionBlock, blockSubstitutor, invocationIndex + 1, nextProcessedFiles)
        }
      }
      catch (e: Throwable) {
        // Errors from beforeRun, resolution, the depth check or nested blocks end here and are not
        // rethrown.
        onRunError(run, e)
      }
    }
    finally {
      // Runs even if onRunError throws.
      afterRun(run)
    }
  }

  open suspend fun beforeRun(block: HttpRunBlock) {}
  open suspend fun afterRun(block: HttpRunBlock) {}
  open suspend fun onRunError(block: HttpRunBlock, e: Throwable) {}
}
