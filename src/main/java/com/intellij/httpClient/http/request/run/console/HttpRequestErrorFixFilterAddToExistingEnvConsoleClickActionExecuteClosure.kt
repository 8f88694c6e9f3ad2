/*
 * Backs a popup that lists environment names; choosing one adds the variable named in errorInfo to
 * that environment for the given file. A HttpClientEnvironmentModificationFailedException is shown
 * as an error hint when an editor is available; any other failure is rethrown.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.codeInsight.hint.HintManager
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentModificationFailedException
import com.intellij.httpClient.http.request.environment.addVariableToEnvironment
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.util.NlsContexts.PopupTitle
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiFile

class HttpRequestErrorFixFilterAddToExistingEnvConsoleClickActionExecuteClosure(
  allEnvironments: List<String>,
  private val project: Project,
  private val errorInfo: HttpRequestErrorFixFilter.VariablePosition,
  private val psiFile: PsiFile,
  private val editor: Editor?,
  title: @PopupTitle String,
) : BaseListPopupStep<String>(title, allEnvironments) {
  override fun onChosen(selectedValue: @NlsSafe kotlin.String, finalChoice: Boolean): PopupStep<*>? {
    // doFinalStep closes the popup and runs this block afterwards, so the environment is changed
    // only once the list is gone.
    return doFinalStep {
      val result =
        addVariableToEnvironment(
          project,
          selectedValue,
          errorInfo.variableName,
          psiFile,
          false,
        )
      if (result.isFailure) {
        // isFailure guarantees a stored exception, so the non-null assertion holds.
        val ex = result.exceptionOrNull()!!
        // Without an editor there is nowhere to show the hint, so even this expected failure is
        // rethrown.
        if (ex is HttpClientEnvironmentModificationFailedException && editor != null) {
          HintManager.getInstance().showErrorHint(editor, ex.message)
        } else {
          throw ex
        }
      }
    }
  }
}
