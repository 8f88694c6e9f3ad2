/*
 * Drives a run configuration's execution inside the process handler's coroutine scope.
 * startExecution launches the inherited start() and, once it returns, tells the handler the run
 * finished. The overridden hooks report run blocks and errors to the console and send each request
 * through an execution controller. PSI is only touched inside readAction, and smart pointers are
 * made there so later steps can find the elements again.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.http.request.environment.HttpExecutionBlockWithSubstitutor
import com.intellij.httpClient.http.request.environment.getRunRequestInfos
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRunBlock
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.console.HttpResponseConsole
import com.intellij.httpClient.http.request.run.console.HttpResponsePresentation
import com.intellij.httpClient.http.request.run.controller.createHttpExecutionController
import com.intellij.httpClient.http.request.run.test.getRunName
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableRootSubstitutor
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPointerManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * Runs the blocks of a run configuration one after another in the run's process: each request (once per value of
 * its list variables) is sent and printed before the next starts, and the process ends after the last one.
 */
open class HttpRequestRunExecutor(
  val project: Project,
  blocks: List<HttpExecutionBlockWithSubstitutor>,
  val processHandler: HttpClientRequestProcessHandler,
  private val debugMode: Boolean,
  val console: HttpResponseConsole,
  private val settings: HttpRequestRunConfiguration.Settings,
) : HttpRequestExecutor(blocks) {

  fun startExecution() {
    // Failures in the coroutine go to the handler closure built from this executor; if start()
    // throws, onRunFinished on the next lines is not reached.
    processHandler.coroutineScope.launch(HttpRequestRunExecutorStartExecutionInlinedCoroutineExceptionHandlerClosure(CoroutineExceptionHandler, this)) {
      start()
      processHandler.onRunFinished()
    }
  }

  override suspend fun executeRequest(request: HttpRequest, substitutor: HttpRequestVariableRootSubstitutor) {
    // Creating the pointer reads PSI, so it needs the read lock; the pointer lets later steps find
    // the request again after the tree changes.
    val pointer = readAction { SmartPointerManager.createPointer(request) }
    for (info in getRunRequestInfos(request, pointer, substitutor)) {
      // Each info waits on its own deferred, which the controller's finish callback completes, so
      // a request with three infos is sent three times, one after another.
      val finished = CompletableDeferred<Unit>()
      createHttpExecutionController(project, info, processHandler, console, true, settings, debugMode) { finished.complete(Unit) }.execute()
      finished.await()
    }
  }

  override suspend fun beforeRun(block: HttpRunBlock) {
    val pointer = readAction { SmartPointerManager.createPointer(block) }
    // The run's name is derived from the block through the pointer, under a read action.
    console.onRunStart(readAction { getRunName(pointer) }, pointer)
  }

  override suspend fun afterRun(block: HttpRunBlock) {
    val pointer = readAction { SmartPointerManager.createPointer(block) }
    console.onRunEnd(readAction { getRunName(pointer) }, pointer)
  }

  override suspend fun onRunError(block: HttpRunBlock, e: Throwable) {
    // The id is null because the error belongs to the run block, not to one request; a null
    // message falls back to the throwable's toString().
    console.setErrorResponse(null, HttpResponsePresentation.createErrorResponse(e.message ?: e.toString()))
  }
}
