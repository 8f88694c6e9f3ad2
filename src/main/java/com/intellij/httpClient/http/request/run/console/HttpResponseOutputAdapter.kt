package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.http.request.run.info.HttpRunRequestInfo
import com.intellij.httpClient.http.request.run.test.HttpClientTestViewInfo
import com.intellij.httpClient.http.request.run.test.HttpResponseTestAdapter
import com.intellij.openapi.Disposable
import java.util.function.Consumer
import javax.swing.JComponent

/**
 * Prints the output of a run's requests and scripts: to a console, or, for a console with a test tree, as the output
 * of the run's process, where steps are tests.
 */
abstract class HttpResponseOutputAdapter : HttpClientOutputPrinter, HttpClientMessagePrinter {
  /**
   * Plain text prints as normal output.
   */
  fun print(text: String) = print(text, ConsoleViewContentType.NORMAL_OUTPUT)

  /**
   * JSON prints as normal output, since the console has no separate type for it.
   */
  override fun print(text: String, type: HttpClientOutputPrinter.TextType) = print(text, when (type) {
    HttpClientOutputPrinter.TextType.NORMAL_OUTPUT, HttpClientOutputPrinter.TextType.JSON_OUTPUT -> ConsoleViewContentType.NORMAL_OUTPUT
    HttpClientOutputPrinter.TextType.ERROR_OUTPUT -> ConsoleViewContentType.ERROR_OUTPUT
    HttpClientOutputPrinter.TextType.LOG_INFO_OUTPUT -> ConsoleViewContentType.LOG_INFO_OUTPUT
  })

  /** Plain output shows no components; the returned disposable does nothing. */
  override fun addInlineEmbeddedComponent(component: JComponent, parent: Disposable?): Disposable = Disposable { }

  /** Prints the request line of [request]. */
  fun addRequestBlock(request: HttpRunRequestInfo) {
    // Printed as system output; a request without a URL prints the method and a space.
    print("${request.requestMethod} ${request.requestURL.orEmpty()}\n", ConsoleViewContentType.SYSTEM_OUTPUT)
  }

  /**
   * This printer, or one whose output is handed to [delay] while a step of this printer is still open or earlier output
   * handed there waits, so the output lands after it, in order.
   */
  open fun delayedIfNeeded(delay: Consumer<Runnable>): HttpResponseOutputAdapter = this

  /**
   * Prints straight to the console; it marks no steps, so printStart and printEnd print nothing.
   */
  private class ConsoleAdapter(private val console: ConsoleView) : HttpResponseOutputAdapter() {
    override fun print(text: String, contentType: ConsoleViewContentType) = console.print(text, contentType)

    override fun printStart(name: String) {}

    override fun printEnd(name: String, durationMs: Long) {}
  }

  companion object {
    @JvmStatic
    fun create(console: ConsoleView): HttpResponseOutputAdapter = ConsoleAdapter(console)

    @JvmStatic
    fun createTest(processHandler: ProcessHandler, viewInfo: HttpClientTestViewInfo?): HttpResponseOutputAdapter =
      HttpResponseTestAdapter(processHandler, viewInfo)
  }
}
