/*
 * A suspending function object that reads the chosen environment's substitutor for the containing
 * file; the coroutine scope it is given goes unused.
 */
package com.intellij.httpClient.actions.copyPaste

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import kotlinx.coroutines.CoroutineScope

/**
 * The substitutor of the chosen environment, read from its environment files.
 */
internal class HttpRequestCopyAsCurlBaseActionImplInvokeActionOnChosenSubstitutorClosure1x1x1x1(
  private val selectedValue: MatchedEnvironment,
  private val project: Project,
  private val containingFile: PsiFile,
) : suspend (CoroutineScope) -> HttpRequestVariableSubstitutor {
  /**
   * The environment files and PSI are read, so this runs in a read action; a coroutine read action
   * can restart if a write comes in, so the block may run more than once.
   */
  override suspend fun invoke(scope: CoroutineScope): HttpRequestVariableSubstitutor =
    readAction { selectedValue.environment.getSubstitutor(project, containingFile) }
}
