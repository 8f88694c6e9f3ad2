/*
 * Runs after an environment is chosen in the popup and hands the result back to the action's
 * copyRequestToClipboard.
 */
package com.intellij.httpClient.actions.copyPaste

import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Computes the substitutor for the chosen environment on the HTTP client dispatcher,
 * then copies the request as cURL.
 */
internal class HttpRequestCopyAsCurlBaseActionImplInvokeActionOnChosenClosure1x1x1(
  private val selectedValue: MatchedEnvironment,
  private val project: Project,
  private val containingFile: PsiFile,
  private val action: HttpRequestCopyAsCurlBaseActionImpl,
  private val requestBlock: HttpRequestBlock,
  private val editor: Editor,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The substitutor for the chosen environment and file is built off the calling thread.
    val substitutor = withContext(
      Dispatchers.httpClientTasks,
      HttpRequestCopyAsCurlBaseActionImplInvokeActionOnChosenSubstitutorClosure1x1x1x1(selectedValue, project, containingFile)
    )
    // The PSI conversion and clipboard update run under a write-intent read action. The chosen
    // environment is passed on so the hint can name it.
    writeIntentReadAction {
      action.copyRequestToClipboard(requestBlock, editor, substitutor, selectedValue.environment)
    }
  }
}
