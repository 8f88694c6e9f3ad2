package com.intellij.httpClient.http.request.run.console.presentations

import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.editor.Inlay

/**
 * A button shown inline in a console that runs [onClick] and goes away when clicked.
 */
class DisappearOnClickButton(private val factory: PresentationFactory, val text: String, private val onClick: () -> Unit) {
  val editorCustomElementRenderer: EditorCustomElementRenderer = object : EditorCustomElementRenderer {
    // The width is that of the label as the factory renders it, so the inlay fits the text.
    override fun calcWidthInPixels(inlay: Inlay<*>): Int = factory.text(text).width
  }

  fun click() = onClick()
}
