package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.secrets.HttpRequestEnvironmentSecretsManager
import com.intellij.json.psi.JsonProperty
import com.intellij.openapi.project.Project

/**
 * Gets the certificate passphrase of the environment from the secrets store (which asks the user when it has none).
 */
internal class SslConfigurationJsonObjectGetPassphraseClosure(
  private val project: Project,
  private val configuration: SslConfigurationJsonObject,
) : suspend () -> String? {
  override suspend fun invoke(): String? {
    // The environment name is the key of the property holding envJson. An object not held by a
    // property gives an empty name.
    val envName = (configuration.envJson.parent as? JsonProperty)?.name.orEmpty()
    // The passphrase is keyed by environment name and the hasCertificatePassphrase property name.
    return HttpRequestEnvironmentSecretsManager.getInstance(project).getSecret(
      envName, HttpRequestEnvironmentSslConfigUtil.HAS_CERTIFICATE_PASSPHRASE.propertyName,
      RestClientBundle.message("http.request.env.ssl.passphrase.presentable.name"), configuration.isScratch)
  }
}
