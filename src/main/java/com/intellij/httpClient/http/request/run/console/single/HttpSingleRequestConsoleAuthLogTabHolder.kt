/*
 * Builds a panel holding the auth-flow log console, with a vertical toolbar on the right for
 * clearing cookies and, when the console offers one, toggling soft wraps. `init` launches the
 * log-filling closure on the given scope, or on the project-wide HTTP client scope when none is
 * given. `messageWithHeader` records where each heading-plus-message block will land in the
 * document, along with the spans of every non-empty secret value inside it, and then prints the
 * text. Offsets are read only after the printer is flushed on the EDT, so recorded ranges match
 * the document text.
 */
package com.intellij.httpClient.http.request.run.console.single

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.actions.ToggleUseSoftWrapsToolbarAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.TextRange
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HttpSingleRequestConsoleAuthLogTabHolder(val project: Project) : Disposable {
  internal val console: HttpSingleRequestConsoleAuthLogTabHolderConsoleClosure = HttpSingleRequestConsoleAuthLogTabHolderConsoleClosure(project)
  /**
   * The printer is built from this holder and the console; `getCurrentOffset` flushes it before
   * reading the document length.
   */
  internal val printer: HttpSingleRequestConsoleAuthLogTabHolderPrinterClosure = HttpSingleRequestConsoleAuthLogTabHolderPrinterClosure(this, console)

  val component: JComponent = BorderLayoutPanel()
    .addToCenter(console.component)
    .apply {
      val actionManager = ActionManager.getInstance()
      val toolbarActions = DefaultActionGroup().apply {
        add(actionManager.getAction("HTTPClient.ClearBrowserCookies"))
        // Only the first soft-wrap toggle among the console actions is added, and nothing is added
        // if there is none.
        console.createConsoleActions().firstOrNull { it is ToggleUseSoftWrapsToolbarAction }?.let { add(it) }
      }
      // The `false` argument makes the toolbar vertical, which suits its placement on the right
      // edge.
      val toolbar = actionManager.createActionToolbar("RunnerToolbar", toolbarActions, false)
      toolbar.setTargetComponent(console.component)
      addToRight(toolbar.component)
    }

  init {
    // Ties the console's lifetime to this holder, so disposing the holder disposes the console.
    Disposer.register(this, console)
  }

  fun init(authLog: List<AuthFlowLogEntry>, scope: CoroutineScope?) {
    (scope ?: HttpClientCoroutinesService.scope(project)).launch(
      block = HttpSingleRequestConsoleAuthLogTabHolderInitClosure(authLog, this)
    )
  }

  /**
   * Flushing on the EDT first puts buffered output into the document, so the length is the offset
   * where the next print starts; `!!` throws if the console has no editor yet.
   */
  internal suspend fun getCurrentOffset(): Int {
    withContext(Dispatchers.EDT) {
      printer.flush()
    }
    return console.editor!!.document.textLength
  }

  /**
   * Each match is shifted by `startOffset`; for the value "ab" in "xabyab" with `startOffset` 10,
   * the ranges are 11..13 and 14..16, with no overlaps because the search resumes after each
   * match.
   */
  internal fun findSecrets(logEntry: AuthFlowLogEntry, text: String, startOffset: Int): List<Pair<TextRange, String>> {
    return buildList {
      logEntry.secrets.forEach { (name, value) ->
        if (value.isNotEmpty()) {
          var from = 0
          do {
            from = text.indexOf(value, startIndex = from)
            if (from != -1) {
              add(TextRange(from, from + value.length).shiftRight(startOffset) to name)
              from += value.length
            }
          } while (from != -1)
        }
      }
    }
  }

  internal suspend fun messageWithHeader(
    foldings: MutableList<Pair<TextRange, String>>,
    logEntry: AuthFlowLogEntry,
    heading: String,
    message: String,
    type: ConsoleViewContentType,
  ) {
    val text = heading + "\n" + message
    // The offset must be taken before printing, since every range below is relative to where this
    // text will start.
    val startOffset = getCurrentOffset()
    // The fold covers the heading, the newline and the message, and shows the heading as its
    // placeholder.
    foldings.add(TextRange(startOffset, startOffset + text.length) to heading)
    foldings.addAll(findSecrets(logEntry, text, startOffset = startOffset))
    printer.print(text, type)
  }

  override fun dispose() {
    // do nothing
  }
}
