/*
 * Each toggle reads its flag from the application-level HttpSingleResponseConsoleSettings in
 * isSelected and writes it in setSelected. It keeps no state of its own, so every instance of a
 * toggle shows the same value. The actions are DumbAware, so they stay available while indexes are
 * built. The data key and HtmlPreviewVirtualFile carry a response's HTML to its preview.
 */
package com.intellij.httpClient.http.request.run.console.single.actions

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.run.console.HttpSingleResponseConsoleSettings
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.Key
import com.intellij.testFramework.LightVirtualFile

/** The HTML of a response, for its preview. */
val HTTP_PREVIEW_FILE_DATA_KEY: Key<HtmlPreviewVirtualFile> = Key.create("http.request.response.preview.file")

/** A response shown as an HTML page: [content] under [name]. */
class HtmlPreviewVirtualFile(name: String, val content: String) : LightVirtualFile(name, content)

/** The view settings of a single request's console. */
class ViewSettingsActionGroup : DefaultActionGroup(RestClientBundle.message("http.request.view.settings.group.text"), true), DumbAware

/**
 * Shows or hides the console's line numbers.
 */
class MyEditorToggleShowLineNumbers : ToggleAction(RestClientBundle.message("http.request.show.line.numbers.toggle.text")), DumbAware {
  /**
   * Read anew on each call rather than cached, so a change made elsewhere is reflected on the next
   * update.
   */
  override fun isSelected(e: AnActionEvent): Boolean = HttpSingleResponseConsoleSettings.getInstance().isLineNumbersShown

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    HttpSingleResponseConsoleSettings.getInstance().isLineNumbersShown = state
  }
}

/**
 * Whether the request line printed in the console begins with the method.
 */
class MyShowRequestMethodToggle : ToggleAction(RestClientBundle.message("http.request.show.request.methods.toggle.text")), DumbAware {
  override fun isSelected(e: AnActionEvent): Boolean = HttpSingleResponseConsoleSettings.getInstance().isMethodShown

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    HttpSingleResponseConsoleSettings.getInstance().isMethodShown = state
  }
}

/**
 * Whether the response headers are folded in the console.
 */
class MyFoldHeadersToggle : ToggleAction(RestClientBundle.message("http.request.fold.headers.toggle.text")), DumbAware {
  override fun isSelected(e: AnActionEvent): Boolean = HttpSingleResponseConsoleSettings.getInstance().isHeadersFolded

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    HttpSingleResponseConsoleSettings.getInstance().isHeadersFolded = state
  }
}

/** Scrolls the console to its start; the console here is plain output, which has nothing to scroll. */
class MyScrollToTopAction : AnAction(RestClientBundle.message("http.request.scroll.to.top.action.text")), DumbAware {
  override fun actionPerformed(e: AnActionEvent) {}
}
