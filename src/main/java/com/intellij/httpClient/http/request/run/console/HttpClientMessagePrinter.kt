package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.Disposable
import javax.swing.JComponent

/**
 * Where a response is printed: text of a console kind, and components shown inline (e.g. a download's progress).
 */
interface HttpClientMessagePrinter {
  /**
   * contentType sets how the console styles the text, e.g. normal output or error.
   */
  fun print(text: String, contentType: ConsoleViewContentType)

  /** Shows [component] at the current end of the output until the returned disposable is disposed. */
  fun addInlineEmbeddedComponent(component: JComponent, parent: Disposable?): Disposable
}
