// Stand-in for the host IDE's list popups: only the members this code calls.
// Shown, a list popup chooses its first item at once and runs the step's final runnable.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.editor.Editor

interface PopupStep<T> {
  companion object {
    @JvmField val FINAL_CHOICE: PopupStep<*>? = null
  }
}

interface ListPopupStep<T> : PopupStep<T> {
  val values: List<T>

  fun onChosen(selectedValue: T, finalChoice: Boolean): PopupStep<*>?

  val finalRunnable: Runnable?
}

class ListPopup(private val step: ListPopupStep<Any?>) {
  fun showInBestPositionFor(editor: Editor) {
    step.onChosen(step.values.first(), true)
    step.finalRunnable?.run()
  }
}

class JBPopupFactory {
  @Suppress("UNCHECKED_CAST")
  fun <T> createListPopup(step: ListPopupStep<T>): ListPopup = ListPopup(step as ListPopupStep<Any?>)

  fun createBalloonBuilder(content: javax.swing.JComponent): BalloonBuilder = BalloonBuilder(content)

  companion object {
    private val instance = JBPopupFactory()

    @JvmStatic
    fun getInstance(): JBPopupFactory = instance
  }
}
