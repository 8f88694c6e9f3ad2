// Stand-in for the host IDE's list popups: only the members this code calls.
// Shown, a list popup chooses its first item at once and runs the step's final runnable.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.editor.Editor
import com.intellij.ui.awt.RelativePoint

interface ListPopupStep<T> : PopupStep<T> {
  val values: List<T>

  fun onChosen(selectedValue: T, finalChoice: Boolean): PopupStep<*>?

  val finalRunnable: Runnable?
}

interface JBPopup {
  fun showInBestPositionFor(editor: Editor)

  fun showInBestPositionFor(dataContext: DataContext) = show()

  fun show(point: RelativePoint) = show()

  /** Shown, the popup makes its choice at once and closes. */
  fun show()

  fun addListener(listener: JBPopupListener)
}

interface JBPopupListener {
  fun onClosed(event: LightweightWindowEvent) {}
}

/** How a popup closed: [isOk] when an item was chosen. */
class LightweightWindowEvent(val isOk: Boolean)

class ListPopup(private val step: ListPopupStep<Any?>) : JBPopup {
  private val listeners = mutableListOf<JBPopupListener>()

  override fun showInBestPositionFor(editor: Editor) = show()

  override fun show() {
    step.onChosen(step.values.first(), true)
    step.finalRunnable?.run()
    listeners.forEach { it.onClosed(LightweightWindowEvent(true)) }
  }

  override fun addListener(listener: JBPopupListener) {
    listeners += listener
  }
}

/** A popup of actions; shown, it performs the first one with the popup's data context. */
class ActionGroupPopup(private val group: ActionGroup, private val dataContext: DataContext) : JBPopup {
  override fun showInBestPositionFor(editor: Editor) = show()

  override fun show() {
    ActionUtil.invokeAction(group.getChildren(null).first(), dataContext, "popup", null, null)
  }

  override fun addListener(listener: JBPopupListener) {}
}

class JBPopupFactory {
  @Suppress("UNCHECKED_CAST")
  fun <T> createListPopup(step: ListPopupStep<T>): ListPopup = ListPopup(step as ListPopupStep<Any?>)

  fun createActionGroupPopup(title: String?, group: ActionGroup, dataContext: DataContext, aid: ActionSelectionAid?,
                             showDisabledActions: Boolean, actionPlace: String?): JBPopup = ActionGroupPopup(group, dataContext)

  enum class ActionSelectionAid { SPEEDSEARCH }

  companion object {
    private val instance = JBPopupFactory()

    @JvmStatic
    fun getInstance(): JBPopupFactory = instance
  }
}
