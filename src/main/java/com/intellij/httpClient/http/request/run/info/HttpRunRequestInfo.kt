package com.intellij.httpClient.http.request.run.info

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.http.request.HttpRequestPlaceholderUtil
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService
import com.intellij.httpClient.http.request.run.HttpRequestPostProcessor
import com.intellij.httpClient.http.request.run.preScript.HttpClientRequestElementsProvider
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor
import com.intellij.httpClient.http.request.run.HttpClientResponseHandler
import com.intellij.httpClient.http.request.run.preScript.HttpClientPreRequestHandler
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.SmartPsiElementPointer

/**
 * The element behind the pointer must still exist; a null element fails the assertion or the later
 * non-null dereference.
 */
internal fun httpClientRequestElementsProvider(
  requestPointer: SmartPsiElementPointer<HttpRequest>,
  substitutor: HttpRequestVariableSessionSubstitutor
): HttpClientRequestElementsProvider {
  val element = requestPointer.element
  assert(element != null)
  return HttpClientRequestElementsProvider(
    request = requestPointer,
    substitutor = substitutor,
    method = element!!.httpMethod
  )
}

internal fun createHttpRunRequestInfo(
  psiRequest: HttpRequest,
  pointerToOriginalElement: SmartPsiElementPointer<HttpRequest>,
  substitutor: HttpRequestVariableSessionSubstitutor
): HttpRunRequestInfo {
  // Handlers are built only when the request declares them; a script that cannot be read yields
  // null instead of an error.
  val preRequestHandler = psiRequest.preRequestHandler?.let { createPreRequestHandler(it) }

  val method = psiRequest.httpMethod
  val responseHandler = psiRequest.responseHandler?.let { createResponseHandler(it, pointerToOriginalElement, substitutor, method) }
  val file = psiRequest.containingFile
  // Falls back to the no-op processor when the helper service is absent or returns no processor,
  // so the result never holds a null processor.
  val requestPostProcessor = HttpRequestExecutionHelperService.getInstance()?.getProcessor(file, pointerToOriginalElement)
                             ?: HttpRequestPostProcessor.EMPTY_PROCESSOR

  // Resolved with an empty substitutor so the message shows the URL as written, placeholders
  // included; a missing URL becomes an empty string.
  val originalUrlText = psiRequest.getHttpUrl(HttpRequestVariableSubstitutor.empty()) ?: ""
  // A request with placeholders gets a message carrying that URL; otherwise the message is null.
  val message =
    if (HttpRequestPlaceholderUtil.containsPlaceholder(psiRequest)) HttpClientExecutorBundle.message(
      "http.request.placeholder.run.ignore",
      originalUrlText
    )
    else null

  return HttpRunRequestInfo(method, psiRequest.scheme, responseHandler, preRequestHandler, requestPostProcessor, pointerToOriginalElement, message, substitutor)
}

/**
 * One run of a request: its method and scheme, its scripts, what is done after its response, the pointer to it and
 * the substitutor its variables resolve through. [ignoreMessage] tells why the request is not sent, if it is not.
 */
class HttpRunRequestInfo(
  val requestMethod: String,
  val requestScheme: String?,
  val responseHandler: HttpClientResponseHandler?,
  val preRequestHandler: HttpClientPreRequestHandler?,
  val postProcessor: HttpRequestPostProcessor,
  val requestPointer: SmartPsiElementPointer<HttpRequest>,
  val ignoreMessage: String?,
  val variableSubstitutor: HttpRequestVariableSessionSubstitutor,
) {
  /** The URL of the request with its variables filled in as far as they resolve; null when it has none. */
  val requestURL: String?
    get() = requestPointer.element?.getHttpUrl(variableSubstitutor.invalidVariablesAware(false))
}

/** A script: its text, the file it is in and the line of that file it starts at. */
class ScriptSource(val text: String, val file: VirtualFile, val lineOffset: Int)
