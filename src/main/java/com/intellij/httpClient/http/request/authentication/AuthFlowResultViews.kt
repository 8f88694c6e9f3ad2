package com.intellij.httpClient.http.request.authentication

import com.intellij.codeInsight.hint.HintManager
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.http.request.run.console.single.HttpSingleRequestConsoleAuthLogTabHolder
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

/** Tells in a hint over [editor] whether the authorization flow got its token. */
fun showHintAboutAuthFlowResult(editor: Editor, result: PartialResult.ConcreteResult<Unit, AuthFlowError>) {
  when (result) {
    is PartialResult.Success -> HintManager.getInstance().showInformationHint(editor, RestClientBundle.message("http.client.auth.token.acquired.hint"))
    is PartialResult.Error -> HintManager.getInstance().showErrorHint(editor, RestClientBundle.message("http.client.auth.token.failed.hint", result.error.description))
  }
}

/**
 * Shows the log of the authorization flow of [id], ending with its result, in an authorization log view; returns the
 * view.
 */
fun showAuthToolWindow(project: Project, id: String, result: PartialResult.ConcreteResult<Unit, AuthFlowError>,
                       logs: List<AuthFlowLogEntry>): HttpSingleRequestConsoleAuthLogTabHolder {
  val outcome = when (result) {
    is PartialResult.Success -> AuthFlowLogEntry.Log.Stage(RestClientBundle.message("http.client.auth.token.acquired.log", id))
    is PartialResult.Error -> AuthFlowLogEntry.Log.Error(RestClientBundle.message("http.client.auth.token.failed.log", id, result.error.description))
  }
  return HttpSingleRequestConsoleAuthLogTabHolder(project).apply { init(logs + outcome, null) }
}
