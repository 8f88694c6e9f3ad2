/*
 * Lists the matched environments, each labelled from the bundle. Choosing one closes the popup,
 * then runs HttpRequestCopyAsCurlBaseActionImplInvokeActionOnChosenClosure1x1x1 under a modal
 * progress with the chosen environment, file, request block, editor and owning action.
 */
package com.intellij.httpClient.actions.copyPaste

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.PsiFile

/**
 * The popup of environments to copy the request with; each shows how many of the request's variables it defines.
 */
internal class HttpRequestCopyAsCurlBaseActionImplInvokeActionClosure(
  envs: List<MatchedEnvironment>,
  private val variables: Set<String>,
  private val project: Project,
  private val containingFile: PsiFile,
  private val action: HttpRequestCopyAsCurlBaseActionImpl,
  private val requestBlock: HttpRequestBlock,
  private val editor: Editor,
  title: String,
) : BaseListPopupStep<MatchedEnvironment>(title, envs) {
  /**
   * The message gets the environment name, its count and variables.size; for example, count 2 and
   * size 3 for an environment that defines two of the request's three variables.
   */
  override fun getTextFor(value: MatchedEnvironment): String =
    RestClientBundle.message("http.request.convert.to.curl.env.option", value.environment.name, value.count, variables.size)

  /**
   * doFinalStep closes the popup first and runs the block afterwards, so the modal progress does
   * not open over the popup; finalChoice is not looked at.
   */
  override fun onChosen(selectedValue: MatchedEnvironment, finalChoice: Boolean): PopupStep<*>? = doFinalStep {
    // Blocks the caller until the closure has run, with the progress title from the bundle.
    runWithModalProgressBlocking(project, RestClientBundle.message("http.request.convert.to.curl.progress"),
                                 HttpRequestCopyAsCurlBaseActionImplInvokeActionOnChosenClosure1x1x1(
                                   selectedValue, project, containingFile, action, requestBlock, editor))
  }
}
