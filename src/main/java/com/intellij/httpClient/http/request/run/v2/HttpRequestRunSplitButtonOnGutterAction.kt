/*
 * Shows a wrapped action group in the editor gutter as a popup split button and mirrors one child
 * action's look onto itself. Children and updates are delegated to the wrapped group. Each update
 * copies the presentation of the button's selected child, or else the first enabled child, and
 * repaints the button only when its enabled state changes. The scale lives in an observable
 * property, and every created button revalidates when it changes.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.project.DumbAware

import javax.swing.JComponent

internal class HttpRequestRunSplitButtonOnGutterAction(
  val actions: ActionGroup,
  private val editor: EditorImpl,
  private val parentDisposable: Disposable
) : ActionGroup(), CustomComponentAction, DumbAware {

  /**
   * Starts at 1f; setting scale writes through this property, so afterChange listeners fire.
   */
  private val scaleProperty = AtomicProperty(1f)

  var scale: Float by scaleProperty

  init {
    isPopup = true
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = actions.getChildren(e)

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation

    val button = presentation.getClientProperty(CustomComponentAction.COMPONENT_KEY) as? EditorScaleAwareSplitButton

    actions.update(e)

    if (presentation.isVisible) {
      // Before a button exists, button is null, so the first enabled child is chosen instead.
      val action = (button?.selectedAction) ?: getFirstEnabledAction(e)
      if (action != null) {
        val p = e.updateSession.presentation(action)
        presentation.copyFrom(p, button)

        if (button != null) { // re-paint in real-time only on existing buttons
          val needRepaint = button.actionEnabled != presentation.isEnabled
          button.actionEnabled = presentation.isEnabled
          if (needRepaint) {
            button.repaint()
          }
        }

        // Forced on after copying, so the group stays shown even when the chosen child is
        // disabled; the button tracks that state through actionEnabled.
        presentation.setEnabledAndVisible(true)
      }

      // Set only while no button exists and cleared once one does.
      presentation.putClientProperty(FIRST_ACTION, if (button != null) null else action)
    }
  }

  private fun getFirstEnabledAction(e: AnActionEvent): AnAction? {
    val session = e.updateSession
    val childrenActions = session.children(actions)
    // Falls back to the first child when none is enabled, and gives null when there are no
    // children.
    return childrenActions.firstOrNull { session.presentation(it).isEnabled } ?: childrenActions.firstOrNull()
  }

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    // Passing this::scale lets the button read the current scale on each use.
    return EditorScaleAwareSplitButton(this, presentation, place, actions, editor, this::scale, parentDisposable).also { c ->
      scaleProperty.afterChange { c.revalidate() }
    }
  }

}
