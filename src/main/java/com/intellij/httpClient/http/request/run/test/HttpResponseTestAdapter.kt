/*
 * Forwards text to the process handler as stdout or stderr and reports steps as started and
 * finished tests, while counting the tests that are open. The wrapper from delayedIfNeeded prints
 * at once only while no test is open and no delayed output is waiting. Otherwise it hands each
 * call to the given delay, and the counter of waiting output sends later calls there as well until
 * the earlier ones run.
 */
package com.intellij.httpClient.http.request.run.test

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.http.request.run.console.HttpResponseOutputAdapter
import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer

/**
 * Prints as the output of [processHandler], which a test-tree console reads: steps are tests, text is their output.
 */
class HttpResponseTestAdapter(private val processHandler: ProcessHandler, val viewInfo: HttpClientTestViewInfo?) : HttpResponseOutputAdapter() {
  /**
   * Tests that have started and not ended. It is incremented before the start event and
   * decremented after the end event.
   */
  private val openTests = AtomicInteger()

  /** Output of the delayed printers handed to their delay and not printed yet: later output of theirs waits behind it. */
  private val delayedOutputs = AtomicInteger()

  override fun print(text: String, contentType: ConsoleViewContentType) {
    // Every content type other than ERROR_OUTPUT goes to stdout.
    processHandler.notifyTextAvailable(text, if (contentType == ConsoleViewContentType.ERROR_OUTPUT) ProcessOutputTypes.STDERR else ProcessOutputTypes.STDOUT)
  }

  override fun printStart(name: String) {
    openTests.incrementAndGet()
    HttpClientTestUtil.printTestStart(this, name, null)
  }

  override fun printEnd(name: String, durationMs: Long) {
    HttpClientTestUtil.printTestEnd(this, name, durationMs)
    openTests.decrementAndGet()
  }

  override fun delayedIfNeeded(delay: Consumer<Runnable>): HttpResponseOutputAdapter {
    val target = this
    return object : HttpResponseOutputAdapter() {
      private fun run(action: Runnable) {
        // While any call is still waiting in the delay, later calls go to the delay as well, even
        // after all tests have ended.
        if (openTests.get() == 0 && delayedOutputs.get() == 0) return action.run()
        delayedOutputs.incrementAndGet()
        delay.accept {
          delayedOutputs.decrementAndGet()
          action.run()
        }
      }

      override fun print(text: String, contentType: ConsoleViewContentType) = run { target.print(text, contentType) }

      override fun printStart(name: String) = run { target.printStart(name) }

      override fun printEnd(name: String, durationMs: Long) = run { target.printEnd(name, durationMs) }
    }
  }

  companion object {
    @JvmField
    val LOG: Logger = Logger.getInstance(HttpResponseTestAdapter::class.java)
  }
}
