package com.intellij.httpClient.execution.common

import com.intellij.httpClient.execution.RestClientResponseListener
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.info.HttpRunRequestInfo
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/**
 * What one run of a request hands to its handler: the request, the listener to report to, the run's settings and
 * process, and the scope the execution lives in.
 */
class RunContext(
  val project: Project,
  val requestInfo: HttpRunRequestInfo,
  val listener: RestClientResponseListener,
  val settings: HttpRequestRunConfiguration.Settings?,
  val processHandler: HttpClientRequestProcessHandler?,
  val requestExecutionScope: CoroutineScope,
)
