/*
 * Predicate that is true only for JsonProperty instances, and false for null.
 */
package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.json.psi.JsonProperty

object HttpRequestEnvironmentSetSecuredValueIntentionInvokeSetSecretInlinedFilterIsInstanceClosure : (Any?) -> Boolean {
  override fun invoke(element: Any?): Boolean = element is JsonProperty
}
