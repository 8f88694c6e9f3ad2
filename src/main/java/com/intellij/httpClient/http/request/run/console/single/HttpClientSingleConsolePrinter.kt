package com.intellij.httpClient.http.request.run.console.single

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorCustomElementRenderer
import javax.swing.JComponent

/** Prints to the console view of a single request. */
class HttpClientSingleConsolePrinter(private val console: HttpResponseConsoleView) : HttpClientMessagePrinter {
  /**
   * Forwards each print to the single request's console view with its content type unchanged, so
   * user input and errors keep their styling.
   */
  override fun print(text: String, contentType: ConsoleViewContentType) = console.print(text, contentType)

  /** Plain output shows no components; the returned disposable does nothing. */
  override fun addInlineEmbeddedComponent(component: JComponent, parent: Disposable?): Disposable = Disposable { }

  /** Shows the element [renderer] makes below the current line; plain output has no room for it. */
  fun addBlockElementOnCurrentPosition(showAbove: Boolean, renderer: (Editor) -> EditorCustomElementRenderer) {}
}
