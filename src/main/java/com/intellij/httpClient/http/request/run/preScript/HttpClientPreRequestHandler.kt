package com.intellij.httpClient.http.request.run.preScript

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * The pre-request script of a request: [script] from [file], starting at line [lineOffset] of it. Running it gives the
 * request variables it sets.
 */
class HttpClientPreRequestHandler(val script: String, val file: VirtualFile, val lineOffset: Int) {
  /** Runs the script with the script engine the client has for [file], printing to [printer]. */
  @Throws(ExecutionException::class)
  suspend fun execute(project: Project, elementsProvider: HttpClientRequestElementsProvider, printer: HttpClientOutputPrinter?): Map<String, Any?> {
    val service = HttpRequestExecutionHelperService.getInstance() ?: return emptyMap()
    return service.preScriptExecutor(file).execute(script, printer, elementsProvider, HttpRequestGlobalContext.getInstance(project).global, lineOffset)
  }

  /** The variables the script sets, without printing what it prints. */
  @Throws(ExecutionException::class)
  suspend fun getSessionVariables(elementsProvider: HttpClientRequestElementsProvider, project: Project): Map<String, Any?> =
    execute(project, elementsProvider, null)
}
