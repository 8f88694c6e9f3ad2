package com.intellij.httpClient.http.request.run.preScript

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * The pre-request script of a request: [script] from [file], starting at line [lineOffset] (0-based) of it.
 * Running it gives the request variables it set with `request.variables.set`; the globals it set with
 * `client.global.set` go to the project's global context.
 */
class HttpClientPreRequestHandler(val script: String, val file: VirtualFile, val lineOffset: Int) {
  /** Runs the script, printing its log to [printer]; returns the request variables by name. */
  @Throws(ExecutionException::class)
  suspend fun execute(project: Project, elementsProvider: HttpClientRequestElementsProvider, printer: HttpClientOutputPrinter?): Map<String, Any?> =
    HttpClientPreScriptExecutor(file)
      .execute(script, printer, elementsProvider, HttpRequestGlobalContext.getInstance(project).global, lineOffset)
}
