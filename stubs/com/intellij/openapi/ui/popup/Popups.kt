// Stand-in for the host IDE's list popups: only the members this code calls.
// Shown, a list popup chooses its first item at once and runs the step's final runnable.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.util.BaseListPopupStep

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
  var isDisposed = false
    private set

  fun showInBestPositionFor(editor: Editor) {
    step.onChosen(step.values.first(), true)
    step.finalRunnable?.run()
  }

  fun showUnderneathOf(@Suppress("UNUSED_PARAMETER") component: java.awt.Component) {
    step.onChosen(step.values.first(), true)
    step.finalRunnable?.run()
  }

  fun dispose() {
    isDisposed = true
  }
}

class JBPopupFactory {
  @Suppress("UNCHECKED_CAST")
  fun <T> createListPopup(step: ListPopupStep<T>): ListPopup = ListPopup(step as ListPopupStep<Any?>)

  /** A popup of the actions of [group]; chosen, an action is performed. */
  fun createActionGroupPopup(title: String?, group: ActionGroup, dataContext: DataContext, aid: ActionSelectionAid?, showDisabled: Boolean): ListPopup =
    createListPopup(object : BaseListPopupStep<AnAction>(title, group.getChildren(null).toList()) {
      override fun onChosen(selectedValue: AnAction, finalChoice: Boolean): PopupStep<*>? =
        doFinalStep { selectedValue.actionPerformed(AnActionEvent(dataContext)) }
    })

  enum class ActionSelectionAid { SPEEDSEARCH }

  companion object {
    private val instance = JBPopupFactory()

    @JvmStatic
    fun getInstance(): JBPopupFactory = instance
  }
}
