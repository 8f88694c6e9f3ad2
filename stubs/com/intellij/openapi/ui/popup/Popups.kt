// Stand-in for the host IDE's list popups and balloons: only the members this code calls.
// Shown, a list popup prints its title and items, chooses the item whose text is [ListPopup.choice] (by default the
// first) and runs the step's final runnable. A balloon prints its message.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.ui.awt.RelativePoint
import java.awt.Component
import javax.swing.JComponent
import javax.swing.event.HyperlinkListener

interface ListPopupStep<T> : PopupStep<T> {
  val title: String?

  val values: List<T>

  fun getTextFor(value: T): String

  fun getSeparatorAbove(value: T): ListSeparator?

  fun onChosen(selectedValue: T, finalChoice: Boolean): PopupStep<*>?

  val finalRunnable: Runnable?
}

class ListSeparator

interface JBPopup {
  fun showInBestPositionFor(editor: Editor)

  fun showInBestPositionFor(dataContext: DataContext)

  fun show(point: RelativePoint)

  fun addListener(listener: JBPopupListener)
}

interface JBPopupListener {
  fun onClosed(event: LightweightWindowEvent) {}
}

/** How a popup closed: [isOk] when an item was chosen. */
class LightweightWindowEvent(val isOk: Boolean)

open class ListPopup(private val step: ListPopupStep<Any?>) : JBPopup {
  private val listeners = mutableListOf<JBPopupListener>()

  var isDisposed = false
    private set

  fun dispose() {
    isDisposed = true
  }

  override fun showInBestPositionFor(editor: Editor) = choose()

  override fun showInBestPositionFor(dataContext: DataContext) = choose()

  fun showUnderneathOf(component: Component) = choose()

  override fun show(point: RelativePoint) = choose()

  override fun addListener(listener: JBPopupListener) {
    listeners += listener
  }

  /**
   * Unlike the host IDE's popup, choosing here does not dispose this one, so isDisposed stays
   * false afterwards.
   */
  private fun choose() {
    val texts = step.values.map { step.getTextFor(it) }
    println("[popup] ${step.title}: ${texts.joinToString(" | ")}")
    if (texts.isEmpty()) return
    step.onChosen(step.values[texts.indexOf(choice).coerceAtLeast(0)], true)
    step.finalRunnable?.run()
    listeners.forEach { it.onClosed(LightweightWindowEvent(true)) }
  }

  companion object {
    /** The text of the item a shown popup chooses; unset or not listed, the first item. */
    @JvmStatic
    @Volatile
    var choice: String? = null
  }
}

class Balloon(private val message: String, private val type: MessageType) {
  enum class Position { above, below }

  fun show(point: RelativePoint, position: Position) = println("[balloon ${type.name}] $message")

  fun showInCenterOf(component: JComponent) = println("[balloon ${type.name}] $message")
}

/**
 * Each setter drops its argument, so fade-out time, fill colour and a parent disposable have no
 * effect, unlike in the host IDE's builder.
 */
class BalloonBuilder(private val message: String, private val type: MessageType) {
  fun setFadeoutTime(time: Long): BalloonBuilder = this

  fun setDisposable(disposable: Disposable): BalloonBuilder = this

  fun setFillColor(color: java.awt.Color): BalloonBuilder = this

  fun createBalloon(): Balloon = Balloon(message, type)
}

class JBPopupFactory {
  @Suppress("UNCHECKED_CAST")
  fun <T> createListPopup(step: ListPopupStep<T>): ListPopup = ListPopup(step as ListPopupStep<Any?>)

  /**
   * Every child action is listed, enabled or not: showDisabledActions, the selection aid and
   * actionPlace are ignored, while the host IDE hides disabled actions unless asked.
   */
  fun createActionGroupPopup(title: String?, group: ActionGroup, dataContext: DataContext, aid: ActionSelectionAid?,
                             showDisabledActions: Boolean, actionPlace: String?): ListPopup =
    createActionGroupPopup(title, group, dataContext, aid, showDisabledActions)

  /** A popup of the actions of [group], each shown by its text; chosen, an action is performed. */
  fun createActionGroupPopup(title: String?, group: ActionGroup, dataContext: DataContext, aid: ActionSelectionAid?, showDisabled: Boolean): ListPopup =
    createListPopup(object : BaseListPopupStep<AnAction>(title, group.getChildren(null).toList()) {
      override fun getTextFor(value: AnAction): String = value.templateText.orEmpty()

      override fun onChosen(selectedValue: AnAction, finalChoice: Boolean): PopupStep<*>? =
        doFinalStep { selectedValue.actionPerformed(AnActionEvent(dataContext)) }
    })

  enum class ActionSelectionAid { SPEEDSEARCH }

  fun createBalloonBuilder(content: javax.swing.JComponent): BalloonBuilder =
    BalloonBuilder((content as? javax.swing.JLabel)?.text ?: content.toString(), MessageType.ERROR)

  fun createHtmlTextBalloonBuilder(htmlContent: String, messageType: MessageType, listener: HyperlinkListener?): BalloonBuilder =
    BalloonBuilder(htmlContent, messageType)

  fun guessBestPopupLocation(dataContext: DataContext): RelativePoint = RelativePoint(null)

  companion object {
    private val instance = JBPopupFactory()

    @JvmStatic
    fun getInstance(): JBPopupFactory = instance
  }
}
