/*
 * Prepares and runs one HTTP request from an HTTP request file, reporting its progress and result
 * to a response console. createHttpExecutionController builds the request id and a finish
 * callback, then constructs the controller. execute() either reports an ignored request, or logs a
 * usage event, attaches the counted finish callback to the console and runs the request through a
 * helper built under a read action. The finish callback reaches the caller only after every
 * completion source has reported. Top-level helpers read and write the project cookie storage and
 * log a warning instead of failing when its file is invalid.
 */
package com.intellij.httpClient.http.request.run.controller

import com.intellij.execution.process.ProcessHandler
import com.intellij.httpClient.examples.server.HttpClientExampleServerManager
import com.intellij.httpClient.execution.RestClientControllerImpl
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.http.request.HttpRequestFileUtils
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.cookies.CookieStorageInvalidFileException
import com.intellij.httpClient.http.request.cookies.HttpRequestCookiesStorage
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler
import com.intellij.httpClient.http.request.run.HttpClientResponseHandler
import com.intellij.httpClient.http.request.run.HttpRequestCompositePostProcessor
import com.intellij.httpClient.http.request.run.HttpRequestPostProcessor
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.console.HttpResponseConsole
import com.intellij.httpClient.http.request.run.info.HttpRunRequestInfo
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector
import com.intellij.ide.impl.TrustedProjects
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.containers.ContainerUtil

class HttpClientExecutionController(
  val myProject: Project,
  val myRequestInfo: HttpRunRequestInfo,
  val myRequestId: String,
  val myRequestPointer: SmartPsiElementPointer<HttpRequest>,
  processHandler: HttpClientRequestProcessHandler,
  val myConsole: HttpResponseConsole,
  val myResponseHandler: HttpClientResponseHandler?,
  val myRequestPostProcessor: HttpRequestPostProcessor,
  forceShowResponseInplace: Boolean,
  onRequestFinished: Runnable,
  ignoreMessage: String?,
  settings: HttpRequestRunConfiguration.Settings,
  debugMode: Boolean,
) : RestClientControllerImpl(myProject, settings, processHandler, debugMode) {
  /**
   * The finish callback must fire once per completion source: the console's finish-printing
   * callback, plus the response handler when one is present for a request that is not ignored, so
   * the wrapped callback runs only after the last of them reports.
   */
  val myOnRequestFinished: Runnable = LastCallRunnable(onRequestFinished, if (myResponseHandler != null && ignoreMessage == null) 2 else 1)
  val myForceShowResponseInplace: Boolean = forceShowResponseInplace
  /**
   * A non-null value means the request is skipped; execute() only prints this message and never
   * sends anything.
   */
  private val myIgnoreMessage: String? = ignoreMessage

  override fun lateInitialize() {
    myConsole.lateInitialize()
  }

  /**
   * Returns false whenever the request has no backing virtual file, even in a trusted project;
   * otherwise either a collections file or a trusted project is enough.
   */
  fun isTrustedEnvironment(): Boolean {
    val filePath = myRequestPointer.virtualFile?.path ?: return false

    return HttpRequestFileUtils.isFileFromCollections(filePath)
           || TrustedProjects.isTrusted(myProject)
  }

  suspend fun execute() {
    // The ignored path calls the finish callback once, which matches the count of 1 chosen for a
    // non-null ignore message, so the caller is still notified.
    if (myIgnoreMessage != null) {
      myConsole.onRequestIgnored(myRequestId, myIgnoreMessage)
      myOnRequestFinished.run()
      return
    }

    // Logged before any check on the PSI element, so it is recorded even if the helper cannot be
    // created below.
    HttpClientExecutionUsageCollector.REQUEST_EXECUTION_EVENT_ID.log(
      myProject,
      HttpClientExecutionUsageCollector.REQUEST_METHOD_FIELD.with(myRequestInfo.requestMethod),
      HttpClientExecutionUsageCollector.PRE_REQUEST_HANDLER_FIELD.with(myRequestInfo.preRequestHandler != null),
      HttpClientExecutionUsageCollector.RESPONSE_HANDLER_FIELD.with(myRequestInfo.responseHandler != null),
      HttpClientExecutionUsageCollector.SENT_TO_LOCALHOST_FIELD.with(isLocalhost())
    )

    // Set before the request starts so that the console's report after it finishes printing counts
    // toward the finish callback.
    myConsole.setOnFinishPrintingCallback(myOnRequestFinished)
    // A null helper means the request element is no longer valid, so the method returns with no
    // request sent.
    val helper = createListener(myRequestInfo) ?: return
    helper.executeRequest {
      scheduleRequestToExampleServer()
      onGoButtonClick(myRequestInfo, false, helper)
    }
  }

  private fun isLocalhost(): Boolean {
    val url = myRequestInfo.requestURL ?: return false
    var result = url
    ContainerUtil.flatMap(RequestExecutionSupport.EP_NAME.extensionList) { it.supportedSchemes }
      .forEach {
        result = result.removePrefix("${it}://")
      }

    result = result.removePrefix("localhost")
    result = result.removePrefix("127.0.0.1")
    return result.isEmpty() || result.startsWith(":") || result.startsWith("/")
  }

  private suspend fun scheduleRequestToExampleServer() {
    val isExamplesRequest = readAction {
      // PSI is read inside a read action; a request whose element is gone is treated as not an
      // example request.
      val element = myRequestInfo.requestPointer.element ?: return@readAction false

      val target = element.requestTarget
      if (target == null || target.host == null) {
        return@readAction false
      }
      // True only when the target host uses a dynamic variable named exampleServer.
      return@readAction target.host?.dynamicVariableList?.any { it.name == "exampleServer" } ?: false
    }
    if (isExamplesRequest) {
      HttpClientExampleServerManager.getInstance().scheduleRequest()
    }
  }

  /**
   * Yields null for an element that still exists but is invalid, a helper without a cookie flag
   * when the pointer no longer resolves, and otherwise a helper told from the PSI whether to save
   * cookies.
   */
  private suspend fun createListener(requestInfo: HttpRunRequestInfo): HttpClientExecutionControllerHelper? =
    readAction {
      val element = requestInfo.requestPointer.element
      if (element != null && !element.isValid) return@readAction null

      if (element == null) {
        return@readAction HttpClientExecutionControllerHelper(this)
      }

      val saveCookies = HttpRequestPsiConverter.shouldSaveCookie(element)
      HttpClientExecutionControllerHelper(this, saveCookies)
    }

  // Runs the delegate only on the myCallerCount-th call.
  private class LastCallRunnable(private val myDelegate: Runnable, private val myCallerCount: Int) : Runnable {
    /**
     * With a count of 2, the first call only raises this to 1, the second runs the delegate, and
     * any later call does nothing.
     */
    private var callsCount = 0
    override fun run() {
      callsCount++
      if (myCallerCount == callsCount) {
        myDelegate.run()
      }
    }
  }
}

/**
 * Wraps the given processor and a console post-processor in one composite, listing the given
 * processor first.
 */
fun createProcessor(requestId: String, console: HttpResponseConsole, processor: HttpRequestPostProcessor): HttpRequestPostProcessor =
    HttpRequestCompositePostProcessor(arrayOf(processor, HttpRequestConsolePostProcessor(requestId, console)))

private val log = logger<HttpClientExecutionController>()

// A non-zero exit code means the process was interrupted.
fun isInterrupted(handler: ProcessHandler): Boolean = handler.exitCode?.let { it != 0 } ?: false

/**
 * The method prefix is added only when asked, and a missing URL shows as "<unknown>", e.g. "GET
 * <unknown>".
 */
fun toRequestId(requestInfo: HttpRunRequestInfo, addMethod: Boolean): String =
    "<unknown>".let { unknownRequestId ->
        (if (addMethod) "${requestInfo.requestMethod} " else "") + StringUtil.notNullize(requestInfo.requestURL, unknownRequestId)
    }

/**
 * An invalid cookie storage file is logged and swallowed, so the caller carries on without the
 * cookies saved.
 */
fun saveCookiesToJar(project: Project, cookies: Collection<RestClientRequest.Biscuit>?) {
    try {
        HttpRequestCookiesStorage.getInstance(project).setCookies(cookies)
    }
    catch (e: CookieStorageInvalidFileException) {
        log.warn("Failed saving cookies, " + e.message)
    }
}

fun loadCookiesFromJar(project: Project, request: RestClientRequest) {
    try {
        // Cookies are copied into the request only when its config enables saving cookies.
        if (request.config.isSaveCookies) {
            HttpRequestCookiesStorage.getInstance(project).saveToRequest(request)
        }
    }
    catch (e: CookieStorageInvalidFileException) {
        log.warn("Failed loading cookies, " + e.message)
    }
}

@Throws(HttpRequestValidationException::class)
fun createHttpExecutionController(
    project: Project,
    info: HttpRunRequestInfo,
    processHandler: HttpClientRequestProcessHandler,
    console: HttpResponseConsole,
    showResponseInplace: Boolean,
    settings: HttpRequestRunConfiguration.Settings,
    debugMode: Boolean,
    onRequestFinished: Runnable
): HttpClientExecutionController {
    // The id carries the method only if the console shows request methods. The same id is later
    // passed to the console when the request ends.
    val id = toRequestId(info, console.showRequestMethod())
    if (log.isTraceEnabled) {
        log.trace("Executing: $id")
    }
    // Ends the console output for this id before notifying the caller. Because the controller
    // wraps this callback, it runs once, after the last completion source reports.
    val onFinished = {
        console.onRequestEnd(id)
        onRequestFinished.run()
    }
    // Whether this is null helps decide how many completion reports the controller waits for.
    val handler = info.responseHandler
    return HttpClientExecutionController(
        project,
        info,
        id,
        info.requestPointer,
        processHandler,
        console,
        handler,
        info.postProcessor,
        showResponseInplace,
        Runnable(onFinished),
        info.ignoreMessage,
        settings,
        debugMode
    )
}
