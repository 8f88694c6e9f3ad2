package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentSslConfigUtil
import com.intellij.httpClient.http.request.environment.secrets.HttpRequestEnvironmentSecretsManager
import com.intellij.ide.scratch.ScratchUtil
import com.intellij.json.psi.JsonBooleanLiteral
import com.intellij.json.psi.JsonProperty
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.util.parents
import com.intellij.util.ProcessingContext
import kotlinx.coroutines.launch

/** The `hasCertificatePassphrase` property of an environment's `SSLConfiguration`. */
internal val hasCertificatePattern: PsiElementPattern.Capture<JsonProperty> =
  PlatformPatterns.psiElement(JsonProperty::class.java).with(object : PatternCondition<JsonProperty>("hasCertificatePassphrase") {
    // Accepts only hasCertificatePassphrase sitting directly in the object that is the value of
    // SSLConfiguration: property, then object, then the SSLConfiguration property.
    override fun accepts(t: JsonProperty, context: ProcessingContext?): Boolean =
      t.name == HttpRequestEnvironmentSslConfigUtil.HAS_CERTIFICATE_PASSPHRASE.propertyName &&
      (t.parent?.parent as? JsonProperty)?.name == HttpRequestEnvironmentSslConfigUtil.SSL_CONFIGURATION.propertyName
  })

/** The `hasCertificatePassphrase` property around [element], with the environment it belongs to. */
private fun certificatePassphraseProperty(element: PsiElement?): Pair<JsonProperty, String>? {
  // Walks up from element itself (parents(true) includes it) to the first property the pattern
  // accepts.
  val property = element?.parents(true)?.filter(HttpRequestEnvironmentSetSecuredValueIntentionInvokeSetSecretInlinedFilterIsInstanceClosure)
    ?.map { it as JsonProperty }?.firstOrNull { hasCertificatePattern.accepts(it) } ?: return null
  // hasCertificatePassphrase -> SSLConfiguration object -> "SSLConfiguration" -> environment object -> environment
  val environment = property.parent?.parent?.parent?.parent as? JsonProperty ?: return null
  return property to environment.name
}

/** A secret can be set where the environment says its certificate has a passphrase (`"hasCertificatePassphrase": true`). */
internal fun isSetSecretAvailable(element: PsiElement): Boolean {
  val (property, _) = certificatePassphraseProperty(element) ?: return false
  // Only the JSON literal true counts; a string "true" or a missing value does not.
  return (property.value as? JsonBooleanLiteral)?.value == true
}

/** Asks for the certificate passphrase of the environment around [element] and keeps it in the secrets store. */
internal fun invokeSetSecret(element: PsiElement?) {
  val (property, environment) = certificatePassphraseProperty(element) ?: return
  val project = property.project
  // A file without a virtual file is treated as not a scratch file.
  val isScratch = property.containingFile.virtualFile?.let { ScratchUtil.isScratch(it) } ?: false
  // The passphrase is asked for and stored in the coroutine scope, after this function returns.
  HttpClientCoroutinesService.scope(project).launch {
    HttpRequestEnvironmentSecretsManager.getInstance(project).setSecret(
      environment, HttpRequestEnvironmentSslConfigUtil.HAS_CERTIFICATE_PASSPHRASE.propertyName,
      RestClientBundle.message("http.request.env.ssl.passphrase.presentable.name"), isScratch)
  }
}
