/*
 * Declares the HTTP request run configuration type. Its factory's templates are
 * HttpRequestRunConfiguration objects named with the type's display name. getInstance finds the
 * registered instance among the configurationType extensions.
 */
package com.intellij.httpClient.http.request.run.config

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/**
 * The run configuration type of HTTP requests: one factory, making configurations that run every request of a file
 * until told otherwise.
 */
class HttpRequestRunConfigurationType : ConfigurationType {
  /**
   * Owned by this type; RunHttpExecutionAction takes configurationFactories[0], which is this
   * factory.
   */
  private val factory = object : ConfigurationFactory(this) {
    override fun createTemplateConfiguration(project: Project): RunConfiguration =
      HttpRequestRunConfiguration(project, this, RestClientBundle.message("http.request.run.configuration.type.name"))
  }

  override fun getDisplayName(): String = RestClientBundle.message("http.request.run.configuration.type.name")

  /**
   * The fixed id the platform uses to tell this type apart from other configuration types.
   */
  override fun getId(): String = "HttpClient.HttpRequestRunConfigurationType"

  override fun getConfigurationFactories(): Array<ConfigurationFactory> = arrayOf(factory)

  companion object {
    private val EP_NAME = ExtensionPointName<ConfigurationType>("com.intellij.configurationType")

    @JvmStatic
    fun getInstance(): HttpRequestRunConfigurationType = EP_NAME.extensionList.filterIsInstance<HttpRequestRunConfigurationType>().first()
  }
}
