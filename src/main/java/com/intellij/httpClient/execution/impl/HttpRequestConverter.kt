/*
 * Converts between RestClientRequest objects and HTTP request PSI: a request can be written out as
 * text, a PSI pointer can be resolved into a request with variables substituted, and SSL settings
 * are resolved just before execution. The class is open, and both conversions are delegated to
 * HttpRequestPsiConverter.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.common.RequestConverter
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.openapi.diagnostic.logger
import com.intellij.psi.SmartPsiElementPointer

open class HttpRequestConverter : RequestConverter<RestClientRequest>() {
  override fun getRequestType(): Class<RestClientRequest> =
    RestClientRequest::class.java

  override fun toExternalFormInner(request: RestClientRequest, fileName: String?): String =
    HttpRequestPsiConverter.toPsiHttpRequest(request, fileName)

  override fun psiToCommonRequest(
    requestPsiPointer: SmartPsiElementPointer<HttpRequest>,
    substitutor: HttpRequestVariableSubstitutor
  ): RestClientRequest {
    // dereference returns null when the element no longer exists; the request is then logged as
    // skipped and rejected with a validation exception.
    val requestPsi = requestPsiPointer.dereference()
    if (requestPsi == null) {
      logger<RequestExecutionSupport<*>>().warn("Unable to dereference PSI pointer, request will be skipped")
      throw HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.cannot.dereference.psi"))
    }
    return HttpRequestPsiConverter.toRestClientRequest(requestPsi, substitutor)
  }

  override suspend fun prepareRequestForExecution(request: RestClientRequest): RestClientRequest {
    val sslConfiguration = request.sslConfiguration
    // Only a NotYetConfigured SSL setting is replaced by its configured form; an already
    // configured one is kept, and the same request object is mutated and returned.
    if (sslConfiguration is SslConfiguration.NotYetConfigured) {
      val configuredSslConfiguration = sslConfiguration.toConfigured()
      request.sslConfiguration = configuredSslConfiguration
    }
    return request
  }
}
