/*
 * Finds the PSI element at the caret of the event's editor and leaves both the availability check
 * and the copying to the application's HttpRequestCopyAsCurlBaseAction service.
 */
package com.intellij.httpClient.actions.copyPaste

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

/**
 * The editor action that copies the request under the caret as a curl command.
 */
class HttpRequestCopyAsCurlAction : AnAction() {
  override fun update(e: AnActionEvent) {
    val project = e.project
    val editor = e.getData(CommonDataKeys.EDITOR)
    // Null when there is no editor, no PSI file in the context, or no element at the caret offset;
    // any of these hides the action.
    val element = editor?.let { e.getData(CommonDataKeys.PSI_FILE)?.findElementAt(it.caretModel.offset) }
    e.presentation.isEnabledAndVisible =
      project != null && element != null && HttpRequestCopyAsCurlBaseAction.getInstance().isAvailable(project, editor, element)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The same lookups as in update, done again because the context is read afresh when the action
    // runs; if any is missing, nothing happens.
    val project = e.project ?: return
    val editor = e.getData(CommonDataKeys.EDITOR) ?: return
    val element = e.getData(CommonDataKeys.PSI_FILE)?.findElementAt(editor.caretModel.offset) ?: return
    HttpRequestCopyAsCurlBaseAction.getInstance().invokeAction(project, editor, element)
  }
}
