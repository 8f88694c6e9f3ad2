/*
 * Keeps secret values for HTTP request environments as a single JSON document in the IDE password
 * safe, with one entry per project and one shared entry for scratch files. Each request loads and
 * parses the whole document, then looks the value up by environment name and value name. If the
 * value is missing, or a new one is forced, the user is asked in a password dialog on the EDT. The
 * new value is stored, environments no longer found in the index are removed, the whole document
 * is written back, and an optional test listener is told.
 */
package com.intellij.httpClient.http.request.environment.secrets

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.generateServiceName
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.HttpRequestIndex
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.ide.scratch.ScratchesSearchScope
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.psi.search.GlobalSearchScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.TestOnly

class HttpRequestEnvironmentPasswordSafeSecretsManager(private val project: Project) : HttpRequestEnvironmentSecretsManager {
    /**
     * Set only through testingMode. It is called after each value that is saved.
     */
    private var listener: (() -> Unit)? = null

    /**
     * Jackson needs the Kotlin module to build Kotlin classes when it reads the stored JSON back.
     */
    private val objectMapper: ObjectMapper = ObjectMapper().registerKotlinModule()

    /**
     * Gives back the stored value without a prompt when one exists. Otherwise the user is asked,
     * and the result is null if the dialog is cancelled.
     */
    override suspend fun getSecret(envName: String, valueName: String, @Nls presentableName: String, isScratch: Boolean): String? {
        return getOrCreateSecret(envName, valueName, presentableName, isScratch, false)
    }

    /**
     * Forces the dialog even when a value already exists. The value entered is saved, and the
     * return value is dropped.
     */
    override suspend fun setSecret(envName: String, valueName: String, @Nls presentableName: String, isScratch: Boolean) {
        getOrCreateSecret(envName, valueName, presentableName, isScratch, true)
    }

    @TestOnly
    fun testingMode(parentDisposable: Disposable, listener: () -> Unit) {
        // Clears the listener when the parent is disposed, so it does not outlive the test that
        // set it.
        Disposer.register(parentDisposable) {
            this.listener = null
        }
        this.listener = listener
    }

    /**
     * The whole stored object is read, changed and written back. Secrets for other environments
     * therefore survive a save unless their environment is pruned.
     */
    private suspend fun getOrCreateSecret(envName: String, valueName: String, @Nls presentableName: String, isScratch: Boolean, forceAsk: Boolean): String? {
        val attributes = credentialAttributes(isScratch)
        val secrets = PasswordSafe.instance.getPassword(attributes)
        val httpClientSecrets = getSecretObject(secrets)

        // Looks the value up by two keys: the environment first, then the value name inside it.
        val requestedSecret = httpClientSecrets[envName, valueName]
        if (requestedSecret != null && !forceAsk) {
            return requestedSecret
        }

        // null when the user cancels the password dialog
        val newSecretValue = withContext(Dispatchers.EDT) {
            Messages.showPasswordDialog(RestClientBundle.message("http.request.secrets.dialog.message", presentableName), RestClientBundle.message("http.request.secrets.dialog.title"))
        } ?: return null

        httpClientSecrets[envName, valueName] = newSecretValue
        // Pruning happens only on save, so stale environments stay in the store until the next
        // value is entered.
        cleanFromNonExistentEnvironments(httpClientSecrets, isScratch)

        // Replaces the whole stored document with the updated object.
        PasswordSafe.instance.setPassword(attributes, objectMapper.writeValueAsString(httpClientSecrets))

        listener?.invoke()

        return newSecretValue
    }

    private fun credentialAttributes(isScratch: Boolean): CredentialAttributes {
        // Project entries are named after the guessed project directory, or after the project name
        // if no directory is found. The scratch entry has a fixed name, so all projects share it.
        return CredentialAttributes(generateServiceName("HTTP Client", if (!isScratch) project.guessProjectDir()?.presentableUrl ?: project.name else "Scratches"))
    }

    private fun getSecretObject(secrets: String?): HttpClientSecrets {
        return if (secrets != null) {
            try {
                objectMapper.readValue(secrets)
            } catch (e: JsonProcessingException) {
                // Bad JSON is logged and treated as empty. The next save then overwrites the old
                // stored contents.
                thisLogger().error("Invalid secrets are stored. Cleaning them")
                HttpClientSecrets(mutableMapOf())
            }
        } else {
            HttpClientSecrets(mutableMapOf())
        }
    }

    private suspend fun cleanFromNonExistentEnvironments(secretsObject: HttpClientSecrets, isScratch: Boolean) {
        // The search scope matches the store being written, either scratches or project files.
        val searchScope = (if (isScratch) ScratchesSearchScope.getScratchesScope(project) else GlobalSearchScope.projectScope(project))!!
        // smartReadAction waits until indexing is done, then reads the index inside a read action.
        val existingEnvs = smartReadAction(project) { HttpRequestIndex.getAllEnvironments(project, searchScope) }.toSet()
        // The keys are copied into a list first, so the map is not changed while it is being
        // iterated.
        val invalidEnvs = secretsObject.environments.keys.filter { !existingEnvs.contains(it) }
        for (invalidEnv in invalidEnvs) {
            secretsObject.environments.remove(invalidEnv)
        }
    }
}
