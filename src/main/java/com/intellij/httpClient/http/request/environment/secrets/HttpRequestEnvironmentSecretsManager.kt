/*
 * Declares the suspending API to read a secret, or prompt for one, for a named environment value,
 * with project-service lookup of the implementation.
 */
package com.intellij.httpClient.http.request.environment.secrets

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.Nls

interface HttpRequestEnvironmentSecretsManager {
    suspend fun getSecret(envName: String, valueName: String, @Nls presentableName: String, isScratch: Boolean = false): String?

    suspend fun setSecret(envName: String, valueName: String, @Nls presentableName: String, isScratch: Boolean = false)

    companion object {
        // Resolves whatever implementation is registered as the project-level service.
        @JvmStatic
        fun getInstance(project: Project): HttpRequestEnvironmentSecretsManager = project.service<HttpRequestEnvironmentSecretsManager>()
    }
}
