package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.environment.auth.HttpClientEnvironmentAuthStorage
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import kotlinx.coroutines.launch

/** What a file chooser popup gave: a file, or none ("without a file" chosen, or nothing to choose). */
data class FileChooseResult(val file: VirtualFile?)

/**
 * Acquires the token of the auth configuration whose name [element] is in, for its environment. With [refresh], a
 * stored token is reused while it is valid, or refreshed; without, a new token is always acquired.
 */
internal class AcquireTokenForConfigAction(private val element: PsiElement, private val refresh: Boolean) :
  AnAction(RestClientBundle.message(if (refresh) "http.client.auth.refresh.token.action" else "http.client.auth.acquire.new.token.action")) {

  /**
   * Returns without doing anything when element is outside an auth configuration or its
   * environment cannot be named.
   */
  override fun actionPerformed(e: AnActionEvent) {
    val authProperty = getAuthConfigurationProperty(element) ?: return
    val env = getEnvNameForAuthProperty(authProperty) ?: return
    // The {{variables}} the configuration uses: a private environment file that defines them is offered to choose.
    val requiredVarNames = PsiTreeUtil.findChildrenOfType(authProperty.value, JsonStringLiteral::class.java)
      .flatMapTo(mutableSetOf()) { literal -> VARIABLE.findAll(literal.value).map { it.groupValues[1] } }
    // The token is acquired in the coroutine scope, so actionPerformed returns before the
    // acquisition finishes.
    HttpClientCoroutinesService.scope(element.project).launch {
      acquireTokenForCurrentEnv(e, element.containingFile, env, authProperty.name, refresh, requiredVarNames)
    }
  }

  private companion object {
    /**
     * Captures the name in {{name}}, with blanks around it allowed: "{{ host }}" gives host. A
     * name starting with '$', such as {{$auth.token(...)}}, is not captured.
     */
    val VARIABLE = Regex("""\{\{\s*([^{}\s$][^{}\s]*)\s*}}""")
  }
}

/** "Acquire new token" on an auth configuration of an environment file. */
class HttpRequestEnvironmentAcquireTokenIntention : AbstractAcquireTokenIntention() {
  override val refresh: Boolean = false

  /**
   * Offered on every auth configuration it is asked about, since a new token does not depend on a
   * stored one.
   */
  override fun isAvailable(authProperty: JsonProperty): Boolean = true

  override fun getFamilyName(): String = RestClientBundle.message("http.client.auth.acquire.new.token.action")
}

/** "Refresh token" on an auth configuration that has a stored token. */
class HttpRequestEnvironmentRefreshTokenIntention : AbstractAcquireTokenIntention() {
  override val refresh: Boolean = true

  /**
   * Offered only when the storage already holds something for this file, environment and
   * configuration name. A file without a virtual file never gets it.
   */
  override fun isAvailable(authProperty: JsonProperty): Boolean {
    val env = getEnvNameForAuthProperty(authProperty) ?: return false
    val file = authProperty.containingFile.virtualFile ?: return false
    return HttpClientEnvironmentAuthStorage.getInstance(authProperty.project).hasSomething(file, env, authProperty.name)
  }

  override fun getFamilyName(): String = RestClientBundle.message("http.client.auth.refresh.token.action")
}
