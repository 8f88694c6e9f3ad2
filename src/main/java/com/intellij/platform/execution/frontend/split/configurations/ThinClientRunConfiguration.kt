package com.intellij.platform.execution.frontend.split.configurations

import com.intellij.execution.ExecutionException
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project

/**
 * A run configuration of the back end, shown on the front end: it is edited and run on the back end, which knows it
 * by [remoteId].
 */
open class ThinClientRunConfiguration(
  private val project: Project,
  private val name: String,
  val remoteId: String,
) : RunConfiguration {
  override fun getProject(): Project = project

  override fun getName(): String = name

  /**
   * No local editor; the settings are edited on the back end.
   */
  override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration>? = null

  /**
   * Running locally always fails with an ExecutionException naming the configuration, because the
   * run happens on the back end.
   */
  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState =
    RunProfileState { _, _ -> throw ExecutionException("$name runs on the back end") }

  /**
   * Nothing is checked locally.
   */
  override fun checkConfiguration() {}

  /**
   * The copy keeps remoteId, so it still points at the same back-end configuration.
   */
  override fun clone(): RunConfiguration = ThinClientRunConfiguration(project, name, remoteId)
}

/** A back-end run configuration of an external build system's task. */
class ThinClientExternalRunConfiguration(project: Project, name: String, remoteId: String) :
  ThinClientRunConfiguration(project, name, remoteId) {
  /**
   * Overridden so that a copy stays an external configuration instead of becoming the base class.
   */
  override fun clone(): RunConfiguration = ThinClientExternalRunConfiguration(getProject(), getName(), remoteId)
}
