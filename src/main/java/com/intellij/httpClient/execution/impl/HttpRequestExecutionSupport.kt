package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestConverter
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.execution.impl.engineV2.HttpRequestHandlerV2

/**
 * Plain HTTP: requests with an HTTP method and an http or https URL (or one without a scheme) run on the Netty engine.
 */
class HttpRequestExecutionSupport : RequestExecutionSupport<RestClientRequest> {
  override val requestConverter: RequestConverter<RestClientRequest> = HttpRequestConverter()

  override val requestHandler: RequestHandler<RestClientRequest> = HttpRequestHandlerV2()

  override val supportedSchemes: List<String> = listOf("http", "https")

  /**
   * The method check ignores case, and a request without a scheme is accepted. Debug mode does not
   * affect the choice.
   */
  override fun canProcess(requestContext: RequestContext): Boolean =
    requestContext.method.uppercase() in METHODS && (requestContext.scheme == null || requestContext.scheme.lowercase() in supportedSchemes)

  private companion object {
    // Standard methods only, so WEBSOCKET or GraphQL requests fall to other kinds.
    val METHODS = setOf("GET", "HEAD", "POST", "PUT", "DELETE", "CONNECT", "PATCH", "OPTIONS", "TRACE")
  }
}
