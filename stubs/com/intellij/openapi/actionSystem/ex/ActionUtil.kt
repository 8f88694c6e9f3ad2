// Stand-in for the host IDE's action utilities: only the members this code calls.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import java.awt.event.InputEvent

object ActionUtil {
  /** Performs [action] with an event over [dataContext], then runs [onDone]. */
  @JvmStatic
  fun invokeAction(action: AnAction, dataContext: DataContext, place: String, inputEvent: InputEvent?, onDone: Runnable?) {
    // No update runs first, so the action and onDone run even when disabled; the IDE skips both
    // then.
    action.actionPerformed(AnActionEvent(dataContext))
    onDone?.run()
  }
}
