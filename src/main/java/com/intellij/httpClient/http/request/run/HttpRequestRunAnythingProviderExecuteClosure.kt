/*
 * Resolves which action a Run Anything HTTP request runs, reading environment names for the
 * block's file, choosing the run-with-environment action when any exist, then handing it to the
 * provider on the EDT.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.psi.HttpClientExecutionBlock
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Executes {@code value} (or the first run-with-environment action for this {@code executionBlock} if its file has environments) on EDT with {@code newDataContext}
 */
internal class HttpRequestRunAnythingProviderExecuteClosure(
  private val project: Project,
  private val value: AnAction,
  private val executionBlock: HttpClientExecutionBlock,
  private val provider: HttpRequestRunAnythingProvider,
  private val newDataContext: DataContext,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // PSI and environment lookup run inside a smart read action, so they wait for indexing to
    // finish and hold read access; the scope argument is not used.
    val environments = smartReadAction(project) {
      val containingFile = executionBlock.containingFile
      HttpClientEnvironmentsProvider.provideEnvironments(containingFile).asListOfNames()
    }
    val action = if (environments.isEmpty()) {
      value
    }
    else {
      // Only the first action returned for the environment list is run, so first() needs at least
      // one action.
      smartReadAction(project) {
        HttpRequestActionsProvider.wrapToActionOrGroup(
          HttpRequestActionsProvider.getRunWithEnvActionsProvider(),
          HttpRequestExecutorExtensionFactory.getRunExtension(),
        ).provideActions(executionBlock, environments).first()
      }
    }
    // Only execution moves to the EDT.
    withContext(Dispatchers.EDT) {
      provider.execute(newDataContext, action)
    }
  }
}
