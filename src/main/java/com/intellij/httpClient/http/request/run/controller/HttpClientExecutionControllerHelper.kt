/*
 * Runs one HTTP client request from start to displayed response, using the controller's console,
 * process handler, request info and handler hooks. executeRequest waits for the process handler to
 * start, shows the request, and then checks the pre-request handler, substitutions and optional
 * authentication before it calls the supplied executor. Any failure before the executor ends the
 * run through onErrorResponse, which records an empty response and runs the request-finished
 * callback. Results come back through the listener overrides: processResponse renders the
 * response, writes a response file and starts the response handler, while onSetCookies stores
 * cookies.
 */
package com.intellij.httpClient.http.request.run.controller

import com.intellij.execution.ExecutionException
import com.intellij.execution.impl.ConsoleBuffer
import com.intellij.httpClient.converters.RequestBuilder.HttpProtocol
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.HttpClientResponseProperty
import com.intellij.httpClient.execution.HttpProtocolUsage
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.RestClientResponseImpl
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.run.HttpClientExecutionUtil
import com.intellij.httpClient.http.request.run.HttpClientResponseFileManager
import com.intellij.httpClient.http.request.run.HttpRequestNotifications
import com.intellij.httpClient.http.request.run.HttpRequestSaveFileUtil
import com.intellij.httpClient.http.request.run.RestClientResponseErrorHandlerListener
import com.intellij.httpClient.http.request.run.validateHttpRequestAllSubstitutionsExist
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.console.HttpResponsePresentation
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.isPdf
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector.HTTP_PROTOCOL_USED_EVENT_ID
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector.UsedHttpProtocol.DEFAULT
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector.UsedHttpProtocol.HTTP_1
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector.UsedHttpProtocol.HTTP_2
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector.UsedHttpProtocol.HTTP_2_PRIOR_KNOWLEDGE
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.limits.FileSizeLimit
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.intellij.images.fileTypes.impl.ImageFileType
import org.intellij.images.fileTypes.impl.SvgFileType

class HttpClientExecutionControllerHelper @JvmOverloads constructor(
  private val controller: HttpClientExecutionController,
  private val saveCookies: Boolean = false,
) : RestClientResponseErrorHandlerListener() {
  /**
   * Each check that fails returns right after onErrorResponse, so the executor runs only when
   * every earlier step succeeded. An ExecutionException from the executor shows a balloon and
   * calls onRunFinished, and any other exception propagates to the caller.
   */
  suspend fun executeRequest(executor: suspend () -> Unit) {
    // With no process handler or no start deferred this continues at once; otherwise it suspends
    // until the handler has started.
    controller.myProcessHandler?.startDeferred?.await()
    // one extra stage when a response handler is present
    val stage = if (controller.myResponseHandler != null) 2 else 1
    controller.myConsole.lateInitialize()
    controller.myConsole.onRequestStart(controller.myRequestId, stage, controller.myRequestInfo.requestPointer)
    try {
      controller.myConsole.setRequest(controller.myRequestInfo)
    } catch (e: Throwable) {
      onErrorResponse(e)
      return
    }
    val preRequestHandler = controller.myRequestInfo.preRequestHandler
    if (preRequestHandler != null) {
      // In an untrusted environment the pre-request handler is never run, and the run ends with
      // the safe-mode message in both a balloon and the console error response.
      if (!controller.isTrustedEnvironment()) {
        val title = HttpClientExecutorBundle.message("rest.client.cannot.execute.pre.request.handler.failed.title")
        HttpRequestNotifications.showErrorBalloon(controller.myProject, title, RestClientBundle.message("rest.client.safe.mode.message"))
        onErrorResponse("$title\n${RestClientBundle.message("rest.client.safe.mode.message")}")
        return
      }

      try {
        withContext(CoroutineName(RestClientBundle.message("rest.client.request.pre.request.handler.execution")),
                    HttpClientExecutionControllerHelperExecuteRequestClosure2x1(preRequestHandler, controller))
      }
      catch (e: ExecutionException) {
        val title = HttpClientExecutorBundle.message("rest.client.cannot.execute.pre.request.handler.failed.title")
        HttpRequestNotifications.showErrorBalloon(controller.myProject, title, e.message!!)
        onErrorResponse(e)
        return
      }
    }

    try {
      // Validation runs under a read action, and any throwable from it, not only a missing
      // substitution, ends the run.
      readAction {
        validateHttpRequestAllSubstitutionsExist(controller.myRequestInfo)
      }
    }
    catch (e: Throwable) {
      onErrorResponse(e)
      return
    }

    // Authentication is prepared only when retrieveAuthIfExists returns a value. A throwable
    // during preparation is logged as a warning and ends the run.
    val authEnvironment = retrieveAuthIfExists(controller.myRequestInfo)
    if (authEnvironment != null) {
      val prepareResult = try {
        withContext(CoroutineName("Prepare Authentication"),
                    HttpClientExecutionControllerHelperExecuteRequestAuthenticationResultClosure2x1(controller, authEnvironment))
      }
      catch (e: Throwable) {
        Logger.getInstance(HttpClientExecutionControllerHelper::class.java).warn("Failed to prepare auth", e)
        onErrorResponse(e)
        return
      }

      // A null result skips both the log display and the error check. The auth log is shown on the
      // EDT before errors are checked, so it appears even when authentication failed.
      if (prepareResult != null) {
        val (errors, authLog) = prepareResult
        withContext(Dispatchers.EDT, HttpClientExecutionControllerHelperExecuteRequestClosure2x3x1(controller, authLog))
        if (errors.isNotEmpty()) {
          // Two errors described as "A" and "B" are shown as "A\nB".
          val errorsPresentation = errors.joinToString("\n") { it.description }
          HttpRequestNotifications.showErrorBalloon(
            controller.myProject,
            RestClientBundle.message("http.client.auto.authorization.failed.title"),
            errorsPresentation
          )
          onErrorResponse("${RestClientBundle.message("http.client.auto.authorization.failed.title")}\n${errorsPresentation}")
          return
        }
      }
    }

    try {
      executor()
    } catch (e: ExecutionException) {
      HttpRequestNotifications.showErrorBalloon(controller.myProject, RestClientBundle.message("rest.client.request.execute.notification"), e.message!!)
      controller.myProcessHandler?.onRunFinished()
    }
  }

  /**
   * When the process handler has been interrupted, the whole response is ignored. Otherwise the
   * order is: protocol statistics, console rendering, response file, handler state, the EDT
   * closure, and then the response handler.
   */
  override suspend fun processResponse(request: CommonClientRequest, response: CommonClientResponse) {
    val processHandler = controller.myProcessHandler!!
    if (processHandler.isInterrupted) return
    val httpProtocolUsage = response[HttpClientResponseProperty.ProtocolUsed]
    if (httpProtocolUsage != null) {
      logHttpProtocolUsage(httpProtocolUsage)
    }
    // The in-place decision must be made before the presentation is built, because createResponse
    // takes it as an argument.
    val isInplace = shouldBeInplace(response.body, response.body.fileHint?.fileTypeHint)
    controller.myConsole.setResponse(controller.myRequestId,
                                      HttpResponsePresentation.createResponse(response, controller.myRequestPointer, isInplace, saveCookies),
                                      response.body.fileHint?.fileTypeHint)

    val fileManager = HttpClientResponseFileManager.getInstance(controller.myProject)
    val time = System.currentTimeMillis()
    // The response file name comes from the current wall-clock time in milliseconds.
    val fileName = HttpRequestSaveFileUtil.convertTimeToFileName(time)
    val responseFile = fileManager.createResponseFile(request, response, fileName)

    val responseProcessor = createProcessor(controller.myRequestId, controller.myConsole, controller.myRequestPostProcessor)
    // The process handler gets the response and its connection disposable before the EDT closure
    // runs.
    processHandler.setResponse(response)
    processHandler.setConnectionDisposable(response.body.connectionDisposable)

    withContext(Dispatchers.EDT,
                HttpClientExecutionControllerHelperProcessResponseClosure2x2(responseProcessor, responseFile, controller, request))

    if (controller.myResponseHandler != null) {
      // When the environment is untrusted, the response handler is skipped with a warning. The
      // finally block runs the request-finished callback even if showing the balloon or printing
      // throws.
      if (!controller.isTrustedEnvironment()) {
        try {
          val title = HttpClientExecutorBundle.message("rest.client.cannot.execute.response.handler.failed.title")
          val message = RestClientBundle.message("rest.client.safe.mode.message")
          HttpRequestNotifications.showWarningBalloon(controller.myProject, title, message)
          controller.myConsole.responseHandlerPrinter?.print("$title\n$message", HttpClientOutputPrinter.TextType.ERROR_OUTPUT)
          return
        }
        finally {
          controller.myOnRequestFinished.run()
        }
      }

      withContext(CoroutineName(RestClientBundle.message("rest.client.request.response.handler.execution")),
                  HttpClientExecutionControllerHelperProcessResponseClosure2x3(controller, response))
    }
  }

  /**
   * The first matching branch wins, so the order matters. With the force flag off the result is
   * always false. A PDF is shown in place even without a file type hint, and images or SVG are
   * accepted before the isBinary check.
   */
  private fun shouldBeInplace(body: CommonClientResponseBody, fileType: FileType?): Boolean {
    return when {
      !controller.myForceShowResponseInplace -> false
      body.isPdf -> true
      fileType == null -> false
      fileType is ImageFileType || fileType is SvgFileType -> true
      fileType.isBinary -> false
      body is CommonClientResponseBody.Binary -> false
      body is CommonClientResponseBody.Empty -> true
      body is CommonClientResponseBody.TextStream -> true
      body is CommonClientResponseBody.Text -> {
        // 1024 is added as headroom. For example, a formatted length of 10,000 becomes 11,024,
        // which must stay below both the cycle buffer size and the IntelliSense limit for the
        // type's extension. Without a cycle buffer, the limit is 1,048,576.
        val length = HttpClientExecutionUtil.guessFormattedLength(controller.myProject, body.content, fileType) + 1024
        if (ConsoleBuffer.useCycleBuffer()) {
          length < ConsoleBuffer.getCycleBufferSize() && length < FileSizeLimit.getIntellisenseLimit(fileType.defaultExtension)
        }
        else {
          length < 1024 * 1024
        }
      }
      else -> false
    }
  }

  /**
   * The console shows the error only if the run was not interrupted. The process handler still
   * always receives an empty response carrying the message, and the request-finished callback
   * always runs.
   */
  override fun onErrorResponse(response: String) {
    val processHandler = controller.myProcessHandler!!
    if (!processHandler.isInterrupted) {
      controller.myConsole.setErrorResponse(controller.myRequestId, HttpResponsePresentation.createErrorResponse(response))
    }
    processHandler.setResponse(RestClientResponseImpl.createEmptyResponse(response))
    controller.myOnRequestFinished.run()
  }

  override fun onSetCookies(cookies: Collection<RestClientRequest.Biscuit>) {
    saveCookiesToJar(controller.myProject, cookies)
  }

  /**
   * Both mappings are exhaustive over HttpProtocol, so adding a protocol constant requires a new
   * branch here. A missing requested protocol is logged as DEFAULT. Because the used side has no
   * prior-knowledge bucket, HTTP_2_PRIOR_KNOWLEDGE as the used protocol is reported as HTTP_2.
   */
  private fun logHttpProtocolUsage(httpProtocolUsage: HttpProtocolUsage) {
    val requested = when (httpProtocolUsage.requested) {
      null -> DEFAULT
      HttpProtocol.HTTP_11 -> HTTP_1
      HttpProtocol.HTTP_2 -> HTTP_2
      HttpProtocol.HTTP_2_PRIOR_KNOWLEDGE -> HTTP_2_PRIOR_KNOWLEDGE
    }
    val used = when (httpProtocolUsage.used) {
      HttpProtocol.HTTP_11 -> HTTP_1
      HttpProtocol.HTTP_2 -> HTTP_2
      HttpProtocol.HTTP_2_PRIOR_KNOWLEDGE -> HTTP_2
    }
    HTTP_PROTOCOL_USED_EVENT_ID.log(requested, used)
  }
}
