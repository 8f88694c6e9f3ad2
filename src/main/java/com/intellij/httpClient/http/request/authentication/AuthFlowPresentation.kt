package com.intellij.httpClient.http.request.authentication

import com.intellij.codeInsight.hint.HintManager
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.http.request.run.console.single.HttpSingleRequestConsoleAuthLogTabHolder
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.ContentFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val AUTH_TOOL_WINDOW_ID = "HTTP Client Authorization"

/** Tells in [editor] whether the token of an auth configuration was obtained, or why not. */
suspend fun showHintAboutAuthFlowResult(editor: Editor, result: PartialResult.ConcreteResult<Unit, AuthFlowError>) {
  // Hints are Swing UI, so they are shown on the EDT whatever dispatcher the caller runs on.
  withContext(Dispatchers.EDT) {
    when (result) {
      is PartialResult.Success -> HintManager.getInstance().showInformationHint(editor, RestClientBundle.message("http.client.auth.hint.success"))
      is PartialResult.Error -> HintManager.getInstance().showErrorHint(editor, RestClientBundle.message("http.client.auth.hint.failed", result.error.description))
    }
  }
}

/**
 * Shows the [log] of the flow of the auth configuration [id] in a tab of its own in the authorization tool window,
 * as the auth-log tab of a request's console shows it (secrets folded), the tab title telling whether it failed.
 */
suspend fun showAuthToolWindow(project: Project, id: String, result: PartialResult.ConcreteResult<Unit, AuthFlowError>, log: List<AuthFlowLogEntry>) {
  withContext(Dispatchers.EDT) {
    val manager = ToolWindowManager.getInstance(project)
    // The tool window is registered on first use and reused later. Each call adds one more tab,
    // which the user may close.
    val toolWindow = manager.getToolWindow(AUTH_TOOL_WINDOW_ID) ?: manager.registerToolWindow(AUTH_TOOL_WINDOW_ID) { canCloseContent = true }
    val holder = HttpSingleRequestConsoleAuthLogTabHolder(project)
    val titleKey = if (result is PartialResult.Error) "http.client.auth.tool.window.tab.failed" else "http.client.auth.tool.window.tab"
    val content = ContentFactory.getInstance().createContent(holder.component, RestClientBundle.message(titleKey, id), false)
    // Disposing the holder is tied to the tab, so closing the tab releases it.
    content.setDisposer(holder)
    toolWindow.contentManager.addContent(content)
    toolWindow.contentManager.setSelectedContent(content)
    toolWindow.show()
    // The log is filled in only after the tab is added, selected and the window shown.
    holder.init(log, null)
  }
}
