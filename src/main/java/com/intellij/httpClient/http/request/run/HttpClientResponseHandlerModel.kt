package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.openapi.project.Project

/** A line of a streamed response body; [partial] when the stream ended or was stopped before its line break. */
data class HttpResponseLine(val value: String?, val partial: Boolean)

/** A test a response handler script defined: running it throws when it fails. */
interface HttpClientTest {
  val name: String

  /** Where the test is written, for the test tree; null when unknown. */
  val locationHint: String?

  fun run()
}

/** What running a response handler script gave: the tests it defined. */
class HttpResponseExecutionResult(val tests: List<HttpClientTest>)

/** The response a response handler script sees, in the project it runs in. */
class HttpClientSession private constructor(val project: Project, val response: CommonClientResponse) {
  companion object {
    fun create(project: Project, response: CommonClientResponse): HttpClientSession = HttpClientSession(project, response)
  }
}
