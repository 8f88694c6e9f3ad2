package com.intellij.platform.execution.frontend.split.configurations

import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** Knows which back-end run configuration each local one stands for. */
@Service(Service.Level.PROJECT)
class ThinClientRunConfigurationsHost(private val project: Project) {
  /** The back end's id of the configuration of [settings], or null when it is not a back-end configuration. */
  fun getRemoteUniqueId(settings: RunnerAndConfigurationSettings): String? =
    (settings.configuration as? ThinClientRunConfiguration)?.remoteId

  companion object {
    /**
     * One instance per project, taken from the project's service container.
     */
    fun getInstance(project: Project): ThinClientRunConfigurationsHost = project.service()
  }
}
