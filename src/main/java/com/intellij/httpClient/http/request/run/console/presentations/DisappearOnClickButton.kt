package com.intellij.httpClient.http.request.run.console.presentations

import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.openapi.editor.EditorCustomElementRenderer

/**
 * A button shown inline in a console that runs [onClick] and goes away when clicked.
 */
class DisappearOnClickButton(private val factory: PresentationFactory, val text: String, private val onClick: () -> Unit) {
  val editorCustomElementRenderer: EditorCustomElementRenderer = object : EditorCustomElementRenderer {}

  fun click() = onClick()
}
