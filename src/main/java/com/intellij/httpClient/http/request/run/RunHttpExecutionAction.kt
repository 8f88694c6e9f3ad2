/*
 * Runs one execution block as a single-request run configuration. run() takes a template
 * configuration from the HTTP request configuration type. It points that configuration at the
 * block's file and 1-based index, sets the environment string, and hands it to the extension. The
 * subclasses differ only in that environment string and in their presentation text. The file-based
 * action may delegate to a chooser action instead of running.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.run.config.HttpRequestExecutionConfig
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType
import com.intellij.httpClient.http.request.run.config.HttpRequestRunType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project

/**
 * Runs the one request of [config] through its run configuration, in an environment chosen by the subclass, with
 * [extension] (the Run executor when none is given).
 */
abstract class RunHttpExecutionAction(val config: HttpRequestExecutionConfig,
                                      extension: HttpRequestExecutorExtension?) : AnAction(), DumbAware {
  /**
   * A null extension falls back to the Run extension, so update always has an icon and an action
   * name to show.
   */
  protected val extension: HttpRequestExecutorExtension = extension ?: HttpRequestExecutorExtensionFactory.getRunExtension()

  abstract fun getPresentationText(project: Project): String

  /** The environment setting of the run: a name, [HttpRequestEnvironment.DEFAULT_NAME] or [HttpRequestEnvironment.EMPTY_NAME]. */
  protected abstract val environment: String

  override fun update(e: AnActionEvent) {
    // Without a project the text is set to null.
    e.presentation.text = e.project?.let { getPresentationText(it) }
    e.presentation.setIcon(extension.icon)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Does nothing when the event has no project.
    run(e.project ?: return, environment)
  }

  protected fun run(project: Project, environment: String) {
    // Only the first block is used, whatever else the config holds.
    val block = config.executionBlocks.first()
    // Takes the first factory of the type; the cast holds because that factory's template
    // configurations are HttpRequestRunConfiguration.
    val configuration = HttpRequestRunConfigurationType.getInstance().configurationFactories[0]
      .createTemplateConfiguration(project) as HttpRequestRunConfiguration
    configuration.settings.apply {
      filePath = config.context.virtualFile.path
      runType = HttpRequestRunType.SINGLE_REQUEST
      // indexOf is 0-based and gives -1 for an absent block, so the third block of the file
      // becomes index 3, and a block not found in the file becomes 0.
      index = HttpRequestPsiUtils.getExecutionBlocks(config.context).indexOf(block) + 1
      // The explicit receiver is needed because the parameter named environment shadows the
      // settings property.
      this.environment = environment
    }
    extension.execute(configuration)
  }

  class RunExecutionWithEnvAction(config: HttpRequestExecutionConfig, private val env: String, extension: HttpRequestExecutorExtension?)
    : RunHttpExecutionAction(config, extension) {
    override val environment: String get() = env

    override fun getPresentationText(project: Project): String =
      RestClientBundle.message("rest.client.request.execute.with.env.text", extension.actionName, env)
  }

  class RunExecutionWithoutEnvAction(config: HttpRequestExecutionConfig, extension: HttpRequestExecutorExtension?)
    : RunHttpExecutionAction(config, extension) {
    /**
     * Runs with the empty environment name, meaning no environment.
     */
    override val environment: String get() = HttpRequestEnvironment.EMPTY_NAME

    override fun getPresentationText(project: Project): String =
      RestClientBundle.message("rest.client.request.execute.without.env.text", extension.actionName)
  }

  /** Runs in the environment selected for the file, else in the project's default one. */
  class RunExecutionWithDefaultEnvAction(config: HttpRequestExecutionConfig, extension: HttpRequestExecutorExtension?)
    : RunHttpExecutionAction(config, extension) {
    override val environment: String get() = HttpRequestEnvironment.DEFAULT_NAME

    override fun getPresentationText(project: Project): String {
      // With no default environment name, the text is the bare action name.
      val env = HttpRequestEnvironment.getDefaultEnvName(project, config.context)
      return if (env.isNullOrEmpty()) extension.actionName
      else RestClientBundle.message("rest.client.request.execute.with.env.text", extension.actionName, env)
    }
  }

  /**
   * The main action of a request: runs it in the environment selected for its file; when the file has environments
   * and none is selected, [chooseEnvironment] lets the user pick one.
   */
  class RunExecutionWithEnvForFileAction(private val project: Project,
                                         config: HttpRequestExecutionConfig,
                                         extension: HttpRequestExecutorExtension,
                                         private val chooseEnvironment: AnAction) : RunHttpExecutionAction(config, extension) {
    override val environment: String get() = HttpRequestEnvironment.DEFAULT_NAME

    /**
     * The file's selected environment, treated as none when it is the select-before-run marker.
     */
    private fun selectedEnvironment(): String? =
      HttpClientSelectedEnvironments.getInstance(project).get(config.context.virtualFile)?.takeUnless { HttpClientSelectedEnvironments.isSelectBeforeRun(it) }

    override fun getPresentationText(project: Project): String {
      val env = selectedEnvironment() ?: return extension.actionName
      return RestClientBundle.message("rest.client.request.execute.with.env.text", extension.actionName, env)
    }

    override fun actionPerformed(e: AnActionEvent) {
      // The chooser runs only when nothing usable is selected and the file has environments;
      // otherwise the request runs with DEFAULT_NAME.
      if (selectedEnvironment() == null && HttpClientEnvironmentsProvider.provideEnvironments(config.context).asList().isNotEmpty()) {
        chooseEnvironment.actionPerformed(e)
      }
      else {
        // Uses the project given at construction, not the one from the event.
        run(project, environment)
      }
    }
  }
}
