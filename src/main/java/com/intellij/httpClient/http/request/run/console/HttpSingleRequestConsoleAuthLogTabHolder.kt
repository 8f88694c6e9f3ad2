/*
 * Shows an authentication flow log in a console with a toolbar at its right, folding each entry
 * under its header and hiding each secret behind its key. `init` hands the log to a coroutine on
 * the given scope, or on the project scope when none is given. For each message,
 * `messageWithHeader` flushes and reads the document end first, then records fold ranges at
 * absolute offsets, and only then prints. The holder owns the console and disposes it with itself.
 */
package com.intellij.httpClient.http.request.run.console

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
  internal val printer: HttpSingleRequestConsoleAuthLogTabHolderPrinterClosure = HttpSingleRequestConsoleAuthLogTabHolderPrinterClosure(this, console)

  fun init(authLog: List<AuthFlowLogEntry>, scope: CoroutineScope?) {
    val coroutineScope = scope ?: HttpClientCoroutinesService.scope(project)
    coroutineScope.launch(block = HttpSingleRequestConsoleAuthLogTabHolderInitClosure(authLog, this))
  }

  internal suspend fun messageWithHeader(foldings: MutableList<Pair<TextRange, String>>,
                                         entry: AuthFlowLogEntry,
                                         header: String,
                                         message: String,
                                         outputType: ConsoleViewContentType) {
    val displayedText = "$header\n$message"
    val startOffset = getCurrentOffset()
    // Example: at offset 100, header "Token" and message "abc" give "Token\nabc" (9 chars), so the
    // range is 100..109 with "Token" as placeholder.
    foldings.add(TextRange(startOffset, startOffset + displayedText.length) to header)
    foldings.addAll(findSecrets(entry, displayedText, startOffset))
    printer.print(displayedText, outputType)
  }

  internal suspend fun getCurrentOffset(): Int {
    // flush pending output so that the document length reflects everything printed so far
    withContext(Dispatchers.EDT) { printer.flush() }
    val editor = console.editor!!
    // Document length after the flush is the offset where the next print begins.
    return editor.document.textLength
  }

  /**
   * Finds each occurrence of every secret within the displayed text, shifted by startOffset into
   * document coordinates and labelled with the secret's key.
   */
  internal fun findSecrets(entry: AuthFlowLogEntry, displayedText: String, startOffset: Int): List<Pair<TextRange, String>> {
    return buildList {
      entry.secrets.forEach { (key, secret) ->
        if (secret.isNotEmpty()) {
          var index = 0
          do {
            index = displayedText.indexOf(secret, index)
            if (index == -1) break
            add(TextRange(index, index + secret.length).shiftRight(startOffset) to key)
            // Skipping past the match means overlapping occurrences are not reported: "aa" in
            // "aaa" is found once, at 0.
            index += secret.length
          } while (true)
        }
      }
    }
  }

  val component: JComponent = BorderLayoutPanel()
    .addToCenter(console.component)
    .addToRight(
      with(ActionManager.getInstance()) {
        // The false argument makes the toolbar vertical, beside the console.
        createActionToolbar(
          "RunnerToolbar",
          DefaultActionGroup().apply {
            add(ActionManager.getInstance().getAction("HTTPClient.ClearBrowserCookies"))
            // The soft-wrap toggle is added only if the console offers one.
            console.createConsoleActions().firstOrNull { it is ToggleUseSoftWrapsToolbarAction }?.let { add(it) }
          }, false
        )
      }.also {
        // Actions take their data context from the console.
        it.setTargetComponent(console.component)
      }.component
    )

  init {
    // Registered as a child so disposing the holder also disposes the console.
    Disposer.register(this, console)
  }

  override fun dispose() {
  }

}
