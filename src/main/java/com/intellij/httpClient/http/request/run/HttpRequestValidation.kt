/*
 * Walks every variable element under the request and asks a substitutor that reports invalid
 * variables to resolve each one. The first InvalidVariableException becomes an
 * HttpRequestValidationException.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpVariableBase
import com.intellij.httpClient.http.request.run.info.HttpRunRequestInfo
import com.intellij.psi.util.PsiTreeUtil

/**
 * Fails when a `{{variable}}` or `{{$variable}}` of the request resolves to nothing, naming the first such variable.
 */
@Throws(HttpRequestValidationException::class)
fun validateHttpRequestAllSubstitutionsExist(requestInfo: HttpRunRequestInfo) {
  // A request whose element no longer exists passes without any check.
  val request = requestInfo.requestPointer.element ?: return
  val substitutor = requestInfo.variableSubstitutor.invalidVariablesAware(true)
  for (variable in PsiTreeUtil.findChildrenOfType(request, HttpVariableBase::class.java)) {
    try {
      substitutor.getValue(variable)
    }
    catch (e: HttpRequestVariableSubstitutor.InvalidVariableException) {
      // Keeps the substitutor's own message; without one, the generic unresolved-variable message
      // names the variable by its text.
      throw HttpRequestValidationException(e.message ?: HttpClientExecutorBundle.message("http.client.unresolved.variable.error", variable.text))
    }
  }
}
