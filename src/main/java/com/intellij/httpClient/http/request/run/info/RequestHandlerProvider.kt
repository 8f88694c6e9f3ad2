/*
 * Turns a request's pre-request and response script references into handler objects. Both
 * factories go through readScript. It takes an inline body when that body has text, and otherwise
 * loads the referenced file through the execution helper service. Either way it yields the text,
 * the file and the starting line. When nothing can be read, the factories return null. A file that
 * cannot be resolved or read also shows a warning built from the caller's title and message
 * lambda.
 */
package com.intellij.httpClient.http.request.run.info

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.http.request.psi.HttpFilePath
import com.intellij.httpClient.http.request.psi.HttpHandlerScriptDescriptor
import com.intellij.httpClient.http.request.psi.HttpPreRequestHandler
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpResponseHandler
import com.intellij.httpClient.http.request.run.HttpClientResponseHandler
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService
import com.intellij.httpClient.http.request.run.preScript.HttpClientPreRequestHandler
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.psi.SmartPsiElementPointer
import java.io.IOException
import java.util.function.Function

fun createPreRequestHandler(handler: HttpPreRequestHandler): HttpClientPreRequestHandler? {
  val body = readScript(
    handler,
    HttpClientExecutorBundle.message("rest.client.cannot.execute.pre.request.handler.failed.title")
  ) {
    // Gets the path as shown to the user and builds the warning body. It runs only when the script
    // file cannot be found or read.
    HttpClientExecutorBundle.message("rest.client.request.cannot.find.pre.request.handler", it)
  } ?: return null
  return HttpClientPreRequestHandler(body.text, body.file, body.lineOffset)
}

fun createResponseHandler(
  handler: HttpResponseHandler,
  pointerToOriginalElement: SmartPsiElementPointer<HttpRequest>,
  substitutor: HttpRequestVariableSessionSubstitutor,
  requestMethod: String
): HttpClientResponseHandler? {
  val body = readScript(
    handler,
    HttpClientExecutorBundle.message("rest.client.cannot.execute.response.handler.failed.title")
  ) {
    HttpClientExecutorBundle.message("rest.client.request.cannot.find.response.handler", it)
  } ?: return null

  return HttpClientResponseHandler(pointerToOriginalElement, substitutor, requestMethod, body.text, body.file, body.lineOffset)
}

private fun readScript(
  scriptDescriptor: HttpHandlerScriptDescriptor?,
  errorTitle: String,
  errorProducer: (String) -> String
): ScriptSource? {
  // A request without a handler of this kind yields null, so no handler is created.
  scriptDescriptor ?: return null

  // An inline script body takes precedence; an empty one falls back to the referenced file
  scriptDescriptor.scriptBody?.let { body ->
    val text = body.text
    if (text.isEmpty()) return@let
    // A body with no virtual file is logged as an error and yields null. It does not fall back to
    // the file path.
    if (body.containingFile.virtualFile == null) {
      Logger.getInstance(HttpRunRequestInfo::class.java).error("Virtual file is null.")
      return null
    }
    val virtualFile = body.containingFile.virtualFile
    // Zero-based line of the body's start in its document. It defaults to 0 when there is no
    // document.
    val lineOffset = body.containingFile.viewProvider.document?.getLineNumber(body.textOffset) ?: 0

    return ScriptSource(text, virtualFile, lineOffset)
  }

  val filePath = scriptDescriptor.filePath ?: return null
  // The service may be absent. Then the file stays null, and showWarningIfPossible also skips a
  // null service, so the handler is dropped without a warning.
  val service = HttpRequestExecutionHelperService.getInstance()
  val file = service?.resolveFilePath(filePath)

  if (file == null) {
    showWarningIfPossible(scriptDescriptor, errorTitle, errorProducer, filePath, service)
    return null
  }

  val virtualFile = file.virtualFile
  try {
    val text = VfsUtilCore.loadText(virtualFile)
    // A loaded file is the whole script, so its line offset is 0.
    return ScriptSource(text, virtualFile, 0)
  }
  catch (_: IOException) {
    showWarningIfPossible(scriptDescriptor, errorTitle, errorProducer, filePath, service)
    return null
  }
}

private fun showWarningIfPossible(
  scriptDescriptor: HttpHandlerScriptDescriptor,
  errorTitle: String,
  errorProducer: Function<String, String>,
  filePath: HttpFilePath,
  service: HttpRequestExecutionHelperService?,
) {
  val project = scriptDescriptor.project
  val path = filePath.presentablePath
  service?.showWarning(project, errorTitle, errorProducer.apply(path))
}
