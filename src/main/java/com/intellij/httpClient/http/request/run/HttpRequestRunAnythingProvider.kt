package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.getUniqueName
import com.intellij.httpClient.http.request.httpClientScope
import com.intellij.httpClient.http.request.run.config.HttpSingleExecutionConfig
import com.intellij.ide.actions.runAnything.activity.RunAnythingProvider
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.ProjectScope
import kotlinx.coroutines.launch

/**
 * "Run Anything" for requests: `http <name>` offers the requests of the project's `.http` files whose name starts
 * with the typed one, and runs the chosen request, in an environment of its file when the file has some.
 */
class HttpRequestRunAnythingProvider : RunAnythingProvider<AnAction> {
  override fun getValues(dataContext: DataContext, pattern: String): List<AnAction> {
    val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return emptyList()
    // Only `http` alone or `http ` with a name is handled; `httpx` is not.
    if (pattern != COMMAND && !pattern.startsWith("$COMMAND ")) return emptyList()
    // `http` alone leaves an empty name, which matches every request.
    val name = pattern.removePrefix(COMMAND).trim()
    val psiManager = PsiManager.getInstance(project)
    // Searches only project content files with the request file type's default extension; every
    // matching block becomes a run action without an environment.
    return FilenameIndex.getAllFilesByExt(project, HttpRequestFileType.INSTANCE.defaultExtension, ProjectScope.getContentScope(project))
      .mapNotNull { psiManager.findFile(it) }
      .flatMap { HttpRequestPsiUtils.getExecutionBlocks(it).asList() }
      .filter { it.getUniqueName().startsWith(name) }
      .map { RunHttpExecutionAction.RunExecutionWithoutEnvAction(HttpSingleExecutionConfig(it), HttpRequestExecutorExtensionFactory.getRunExtension()) }
  }

  override fun getCommand(value: AnAction): String =
    "$COMMAND ${(value as RunHttpExecutionAction).config.executionBlocks.first().getUniqueName()}"

  /**
   * The first call chooses the action to run in the background and comes back with it and a data context that
   * says so; that call performs it.
   */
  override fun execute(dataContext: DataContext, value: AnAction) {
    val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return
    // Second call, made by the background closure: perform the chosen action directly.
    if (dataContext.getData(ACTION_CHOSEN) == true) {
      value.actionPerformed(AnActionEvent(dataContext))
      return
    }
    // Actions that are not RunHttpExecutionAction are dropped here.
    val block = (value as? RunHttpExecutionAction)?.config?.executionBlocks?.first() ?: return
    // Marks the context so the closure's call back into execute takes the branch above; every
    // other key still comes from the original context.
    val newDataContext = DataContext { if (it == ACTION_CHOSEN) true else dataContext.getData(it) }
    httpClientScope(project).launch(block = HttpRequestRunAnythingProviderExecuteClosure(project, value, block, this, newDataContext))
  }

  private companion object {
    const val COMMAND = "http"
    const val ACTION_CHOSEN = "http.client.run.anything.action.chosen"
  }
}
