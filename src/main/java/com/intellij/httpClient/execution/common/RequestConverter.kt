package com.intellij.httpClient.execution.common

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.psi.SmartPsiElementPointer

/**
 * Turns request PSI into the request a kind of execution runs, prepares it to run, and writes it back as request
 * text.
 */
abstract class RequestConverter<T : CommonClientRequest> {
  /**
   * Used to cast a common request to T before toExternalFormInner. A request of another type makes
   * that cast throw ClassCastException.
   */
  abstract fun getRequestType(): Class<T>

  abstract fun toExternalFormInner(request: T, fileName: String?): String

  /** [request] as request text; [fileName] names a response file to write, if any. */
  fun toExternalForm(request: CommonClientRequest, fileName: String?): String = toExternalFormInner(getRequestType().cast(request), fileName)

  /**
   * Builds the request with its variables resolved through substitutor.
   */
  abstract fun psiToCommonRequest(requestPsiPointer: SmartPsiElementPointer<HttpRequest>, substitutor: HttpRequestVariableSubstitutor): T

  /** What must be done before the request runs and may wait (e.g. asking for a passphrase). */
  open suspend fun prepareRequestForExecution(request: T): T = request
}
