package com.intellij.httpClient.http.request.run.controller

import com.intellij.execution.process.ProcessHandler
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.http.request.cookies.CookieStorageInvalidFileException
import com.intellij.httpClient.http.request.cookies.HttpRequestCookiesStorage
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler
import com.intellij.httpClient.http.request.run.HttpRequestCompositePostProcessor
import com.intellij.httpClient.http.request.run.HttpRequestPostProcessor
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.console.HttpResponseConsole
import com.intellij.httpClient.http.request.run.info.HttpRunRequestInfo
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil

/**
 * The caller's processor runs first, then the console processor that prints the result for this
 * request id.
 */
fun createProcessor(requestId: String, console: HttpResponseConsole, processor: HttpRequestPostProcessor): HttpRequestPostProcessor =
    HttpRequestCompositePostProcessor(arrayOf(processor, HttpRequestConsolePostProcessor(requestId, console)))

private val log = logger<HttpClientExecutionController>()

// A non-zero exit code means the process was interrupted.
fun isInterrupted(handler: ProcessHandler): Boolean = handler.exitCode?.let { it != 0 } ?: false

fun toRequestId(requestInfo: HttpRunRequestInfo, addMethod: Boolean): String =
    "<unknown>".let { unknownRequestId ->
        (if (addMethod) "${requestInfo.requestMethod} " else "") + StringUtil.notNullize(requestInfo.requestURL, unknownRequestId)
    }

/**
 * A corrupt cookie file only logs a warning; the request result is not affected.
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
        // Cookies from the jar are added only when the request's config asks to save cookies.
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
    // The id must match the one used for console.onRequestEnd, so it is computed once and reused.
    val id = toRequestId(info, console.showRequestMethod())
    // The guard skips building the message string when tracing is off.
    if (log.isTraceEnabled) {
        log.trace("Executing: $id")
    }
    // The console is told the request ended before the caller's callback runs.
    val onFinished = {
        console.onRequestEnd(id)
        onRequestFinished.run()
    }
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
