package com.intellij.httpClient.http.request.run

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessEvent
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.run.controller.isInterrupted
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.cancel

/**
 * The process of a run of requests: it starts when the host shows the run, ends when the last request is done or when
 * the user stops it. A run whose single request has a response handler gets a second process for the handler's tests.
 */
class HttpClientRequestProcessHandler(hasPostProcessor: Boolean) : ProcessHandler() {
  /** The process of the response handler's tests; null when the run has no response handler. */
  val postProcessorHandler: ProcessHandler? = if (hasPostProcessor) PostProcessorHandler() else null

  /**
   * Only the first completion takes effect, so a repeated start notification does nothing.
   */
  private val started = CompletableDeferred<Unit>()

  /** Completes once the host has announced the start, so the consoles listen to this process. */
  val startDeferred: Deferred<Unit> get() = started

  /** The scope the requests of the run execute in; stopping the run cancels it. */
  val coroutineScope: CoroutineScope = HttpClientCoroutinesService.getInstance().scope()

  /** The job of the run's requests; a connection that outlives its request (a WebSocket) closes when it is cancelled. */
  val urlAccessingJob: Job get() = coroutineScope.coroutineContext.job

  /**
   * Volatile, so a stop issued on another thread sees the connection set last.
   */
  @Volatile
  private var connectionDisposable: Disposable? = null

  /**
   * This decides the exit code when the run is stopped.
   */
  @Volatile
  private var responseHandlerRunning = false

  /** The last response of the run. */
  @Volatile
  var response: CommonClientResponse? = null
    private set

  /** Whether the user stopped the run. */
  val isInterrupted: Boolean get() = isInterrupted(this)

  /**
   * The listener is added during construction, so it is in place before the host can announce the
   * start.
   */
  init {
    addProcessListener(object : ProcessListener {
      override fun startNotified(event: ProcessEvent) {
        started.complete(Unit)
      }
    })
  }

  /**
   * Each response overwrites the previous one, so the last one stays.
   */
  fun setResponse(response: CommonClientResponse) {
    this.response = response
  }

  /** [disposable] closes the connection the current response still reads from. */
  fun setConnectionDisposable(disposable: Disposable?) {
    connectionDisposable = disposable
  }

  /**
   * The handler's process starts together with the handler, so its tests appear only from then on.
   */
  fun responseHandlerStarted() {
    responseHandlerRunning = true
    postProcessorHandler?.startNotify()
  }

  /**
   * Exit code 0 means the handler finished. The main process keeps running until the run ends.
   */
  fun responseHandlerFinished() {
    responseHandlerRunning = false
    (postProcessorHandler as? PostProcessorHandler)?.finish(0)
  }

  /** Ends the run normally. */
  fun onRunFinished() {
    (postProcessorHandler as? PostProcessorHandler)?.finish(0)
    // The handler's process is finished first, so it is not left running once the run has
    // terminated.
    notifyProcessTerminated(0)
  }

  /** Stops the run: 1 when a request was stopped, 2 when its response handler was. */
  override fun destroyProcessImpl() {
    // The code is read before anything is cancelled, so it reflects what was running when the stop
    // came.
    val exitCode = if (responseHandlerRunning) 2 else 1
    // The open connection is closed before the scope is cancelled.
    connectionDisposable?.let { Disposer.dispose(it) }
    coroutineScope.cancel()
    (postProcessorHandler as? PostProcessorHandler)?.finish(exitCode)
    notifyProcessTerminated(exitCode)
  }

  /**
   * Detaching stops the run just as destroying does.
   */
  override fun detachProcessImpl() {
    destroyProcessImpl()
  }

  override fun detachIsDefault(): Boolean = false

  /**
   * Exit codes: 0 when the handler finished, 1 when this process is stopped on its own, otherwise
   * the code of the main run's stop.
   */
  private class PostProcessorHandler : ProcessHandler() {
    fun finish(exitCode: Int) = notifyProcessTerminated(exitCode)

    override fun destroyProcessImpl() = finish(1)

    override fun detachProcessImpl() = finish(1)

    override fun detachIsDefault(): Boolean = false
  }
}
