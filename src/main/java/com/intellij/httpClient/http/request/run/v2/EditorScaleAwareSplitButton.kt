package com.intellij.httpClient.http.request.run.v2

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.util.Key
import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent

/** The action a split button shows before it has one of its own. */
internal val FIRST_ACTION: Key<AnAction> = Key.create("http.client.run.split.button.first.action")

/**
 * The gutter's split button: its main part performs the selected action (at first, the first enabled one), its arrow
 * lists all the actions and the chosen one becomes the selected action. Its size follows the editor's scale.
 */
internal class EditorScaleAwareSplitButton(
  @Suppress("UNUSED_PARAMETER") action: AnAction,
  private val presentation: Presentation,
  @Suppress("UNUSED_PARAMETER") place: String,
  private val actions: ActionGroup,
  private val editor: EditorImpl,
  private val scale: () -> Float,
  @Suppress("UNUSED_PARAMETER") parentDisposable: Disposable,
) : JComponent() {
  // Null until an action is chosen from the list.
  var selectedAction: AnAction? = null
  var actionEnabled: Boolean = true

  init {
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        // The rightmost ARROW_WIDTH * scale pixels are the arrow: at scale 1.5, the last 15
        // pixels.
        if (e.x >= width - ARROW_WIDTH * scale()) showActions() else performMain()
      }
    })
  }

  private fun event(): AnActionEvent {
    val project = editor.project
    // Only the editor and the project are given; every other key yields null.
    return AnActionEvent(DataContext { if (it == CommonDataKeys.EDITOR.name) editor else if (it == CommonDataKeys.PROJECT.name) project else null })
  }

  /** Performs the selected action, or the first one the presentation was given. */
  fun performMain() {
    if (!actionEnabled) return
    // Selected action first, then [FIRST_ACTION], then the first child; with none, nothing
    // happens.
    val main = selectedAction ?: presentation.getClientProperty(FIRST_ACTION) as AnAction? ?: actions.getChildren(null).firstOrNull() ?: return
    main.actionPerformed(event())
  }

  /** Lists the actions; the chosen one is selected and performed. */
  fun showActions() {
    val event = event()
    // Separators are left out so that [texts] and [children] share indices.
    val children = actions.getChildren(null).filter { it !is Separator }
    // Falls back to the template text, then to "".
    val texts = children.map { child -> event.updateSession.presentation(child).text ?: child.templateText ?: "" }
    val step = object : BaseListPopupStep<String>(null, texts) {
      override fun onChosen(selectedValue: String, finalChoice: Boolean): PopupStep<*>? = doFinalStep {
        // Found by text, so of two actions with the same text the first is chosen.
        selectedAction = children[texts.indexOf(selectedValue)]
        performMain()
      }
    }
    JBPopupFactory.getInstance().createListPopup(step).showUnderneathOf(this)
  }

  // At scale 2 the button is 52 by 32 pixels.
  override fun getPreferredSize(): Dimension = Dimension(((ICON_SIZE + ARROW_WIDTH) * scale()).toInt(), (ICON_SIZE * scale()).toInt())

  private companion object {
    const val ICON_SIZE = 16
    const val ARROW_WIDTH = 10
  }
}
