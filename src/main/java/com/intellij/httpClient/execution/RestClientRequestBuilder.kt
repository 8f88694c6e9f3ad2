/*
 * Maps each conversion step straight onto the fields of one RestClientRequest, created with the
 * builder and returned by build. Steps can come in any order. List steps append and the others
 * overwrite, so a later withUrl or withTextToSend replaces an earlier one. The body steps only set
 * flags and never clear each other. A converter that calls both withTextToSend and withFileToSend
 * therefore leaves both marked.
 */
package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.common.CommonClientRequest

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.execution.auth.HttpClientAuthData
import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.util.ThrowableConsumer
import java.io.File
import java.util.function.Function

/**
 * Builds the [RestClientRequest] the engine executes.
 */
class RestClientRequestBuilder : RequestBuilder<RestClientRequest?, RestClientFormBodyPart> {
  /**
   * build returns this same instance every time, and later calls keep changing that object.
   */
  private val request = RestClientRequest()

  override fun withUrl(url: String) {
    request.url = url
  }

  override fun withMethod(method: String) {
    request.httpMethod = method
  }

  override fun withProtocol(protocol: RequestBuilder.HttpProtocol) {
    request.protocol = protocol
  }

  override fun <E : Throwable> withQueryParameters(queryInitializer: ThrowableConsumer<RequestBuilder.QueryBuilder, E>) {
    // Each parameter the initializer adds is appended in order, with duplicates kept.
    queryInitializer.consume { name, value -> request.parameters.add(RestClientRequest.KeyValuePair(name, value)) }
  }

  override fun withAuthData(data: HttpClientAuthData) {
    request.authData = data
  }

  override fun withEmptyCredentials() {
    request.authData = HttpClientAuthData.EMPTY_CREDENTIALS
  }

  /**
   * Only the name and value are stored; the option provider is not read.
   */
  override fun withHeader(name: String, value: String, optionProvider: Function<String, String?>) {
    request.headers.add(RestClientRequest.KeyValuePair(name, value))
  }

  override fun withFileToSend(file: File) {
    request.haveFileToSend = true
    request.files.add(file)
  }

  override fun withTextToSend(text: String) {
    request.haveTextToSend = true
    request.textToSend = text
  }

  override fun <E : Throwable> withMultipartBody(multipartBoundary: String?,
                                                 multipartInitializer: ThrowableConsumer<in RequestBuilder.MultipartBodyBuilder<RestClientFormBodyPart>, E>) {
    request.isFileUpload = true
    request.multipartBoundary = multipartBoundary
    // The adapter creates parts, but they reach formBodyPart only through addFormBodyPart, so a
    // created part that is never added is not stored.
    multipartInitializer.consume(object : RequestBuilder.MultipartBodyBuilder<RestClientFormBodyPart> {
      override fun createPartForFile(name: String, fileName: String, file: File, contentType: RequestBuilder.ContentTypeInfo) =
        RestClientFormBodyPart.RestClientFileBodyPart(name, fileName, file, contentType)

      override fun createPartForString(name: String, text: String, contentType: RequestBuilder.ContentTypeInfo) =
        RestClientFormBodyPart.RestClientStringBodyPart(name, text, contentType)

      override fun addFormBodyPart(part: RestClientFormBodyPart) {
        request.formBodyPart.add(part)
      }
    })
  }

  override fun withUserDefinedOutputFilePath(filePath: String, isForce: Boolean) {
    request.outputFilePath = CommonClientRequest.OutputFilePath(filePath, isForce)
  }

  override fun withSslConfiguration(sslConfiguration: SslConfiguration?) {
    request.sslConfiguration = sslConfiguration
  }

  override fun withConfig(config: HttpRequestConfig) {
    request.config = config
  }

  /**
   * Never returns null, despite the nullable type.
   */
  override fun build(): RestClientRequest? = request
}
