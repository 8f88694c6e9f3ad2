/*
 * Accumulates request details through the RequestBuilder setters and renders them as one curl
 * command line. Setters only store state, and most overwrite earlier calls, while headers and
 * query parameters accumulate in call order. Build then appends the method, the quoted URL with
 * its query string, the protocol flag, headers, body and credentials in that fixed order. The
 * Content-Type header is also reduced to a media type that the body receives when it writes its
 * data.
 */
package com.intellij.httpClient.converters.curl

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.execution.HttpRequestConfig
import com.intellij.httpClient.execution.auth.HttpClientAuthData
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.auth.HttpRequestAuthScope
import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.util.ThrowableConsumer
import java.io.File
import java.net.URLEncoder
import java.util.Locale
import java.util.function.Function

class CurlRequestBuilder : RequestBuilder<String, CurlRequestFormBody> {
  private var url = ""
  private var method = "GET"
  private val queryParams = mutableListOf<RequestFieldParam>()
  private var body: CurlRequestMessageBody? = null
  /**
   * Defaults to following redirects, which adds --location; withConfig can turn it off.
   */
  private var allowRedirect = true
  private var protocol: RequestBuilder.HttpProtocol? = null
  private val headers = mutableListOf<RequestFieldParam>()
  private var contentType: String? = null
  private var authData: HttpClientAuthData? = null
  override fun withUrl(url: String) {
    this.url = url
  }

  override fun withMethod(method: String) {
    this.method = method
  }

  override fun withProtocol(protocol: RequestBuilder.HttpProtocol) {
    this.protocol = protocol
  }

  override fun <E : Throwable> withQueryParameters(queryInitializer: ThrowableConsumer<RequestBuilder.QueryBuilder, E>) {
    queryInitializer.consume { name: String, value: String -> queryParams.add(RequestFieldParam(name, value)) }
  }

  override fun withAuthData(data: HttpClientAuthData) {
    this.authData = data
  }

  override fun withEmptyCredentials() {
    this.authData = HttpClientAuthData(HttpRequestAuthScope("Negotiate"), HttpRequestAuthCredentials.Empty)
  }

  override fun withHeader(name: String, value: String, optionProvider: Function<String, String?>) {
    headers.add(RequestFieldParam(name, value))
    if (name.equals("Content-Type", ignoreCase = true))
      // Keeps only the media type: "application/json; charset=UTF-8" gives "application/json".
      contentType = value.split(';').firstOrNull()?.trim()
  }

  override fun withFileToSend(file: File) {
    // File, text and multipart bodies replace one another; the last call wins.
    this.body = CurlRequestMessageBody.SingleDataBody.FileBody(file.absolutePath)
  }

  override fun withTextToSend(text: String) {
    this.body = CurlRequestMessageBody.SingleDataBody.ExactBody(text)
  }

  override fun <E : Throwable> withMultipartBody(multipartBoundary: String?,
                                                 multipartInitializer: ThrowableConsumer<in RequestBuilder.MultipartBodyBuilder<CurlRequestFormBody>, E>) {
    val partsBuilder = CurlMultipartBodyBuilder()
    multipartInitializer.consume(partsBuilder)
    // Parts collected by the initializer become the body only after the initializer returns.
    body = CurlRequestMessageBody.MultipartBody(partsBuilder.parts)
  }

  /**
   * SSL settings and output paths leave the generated command unchanged.
   */
  override fun withSslConfiguration(sslConfiguration: SslConfiguration?) {
    return
  }

  override fun withUserDefinedOutputFilePath(filePath: String, isForce: Boolean) {
    return
  }

  override fun withConfig(config: HttpRequestConfig) {
    this.allowRedirect = config.isFollowRedirects
  }

  override fun build(): String {
    val builder = StringBuilder()
    builder.append("curl")
    method(builder)
    buildUrl(builder)
    protocol(builder)
    headers(builder)
    data(builder)
    authentication(builder)

    return builder.toString()
  }

  private fun method(sb: StringBuilder) {
    sb.append(" -X ")
    sb.append(method)
  }

  private fun buildUrl(sb: StringBuilder) {
    if (allowRedirect) {
      sb.append(" --location")
    }
    sb.append(" \"").append(url)

    if (queryParams.isNotEmpty()) {
      sb.append("?")

      // Names and values are form-encoded and joined with '&', the trailing '&' being removed
      // afterwards; ("q", "a b") and ("n", "1") give "?q=a+b&n=1".
      for (param in queryParams) {
        val (name, value) = param
        sb.append(URLEncoder.encode(name, Charsets.UTF_8)).append("=").append(URLEncoder.encode(value, Charsets.UTF_8)).append("&")
      }
      sb.deleteCharAt(sb.length - 1)
    }
    sb.append("\"")
  }

  private fun protocol(sb: StringBuilder) {
    // No flag is written when no protocol was set.
    val protocol = protocol ?: return
    when (protocol) {
      RequestBuilder.HttpProtocol.HTTP_11 -> sb.append(" --http1.1")
      RequestBuilder.HttpProtocol.HTTP_2 -> sb.append(" --http2")
      RequestBuilder.HttpProtocol.HTTP_2_PRIOR_KNOWLEDGE -> sb.append(" --http2-prior-knowledge")
    }
  }

  private fun headers(sb: StringBuilder) {
    for ((name, value) in headers) {
      lineSeparator(sb)
      sb.append("-H \"").append(name).append(": ").append(value).append("\"")
    }
  }

  private fun data(sb: StringBuilder) {
    // The body writes its own options and receives the media type taken from the Content-Type
    // header, or null if none was set.
    this.body?.appendData(sb, contentType)
  }

  private fun authentication(sb: StringBuilder) {
    val authData = this.authData ?: return
    lineSeparator(sb)
    // Scheme names are compared case-insensitively; an unknown or null scheme adds no option,
    // leaving only --user.
    val option = when (authData.scope.schemeName?.lowercase(Locale.getDefault())) {
      "Basic".lowercase(Locale.getDefault()) -> "--basic "
      "Digest".lowercase(Locale.getDefault()) -> "--digest "
      "Negotiate".lowercase(Locale.getDefault()) -> "--negotiate "
      else -> ""
    }

    // A missing name or password is written as empty text, so when both are missing the output is
    // "--user :".
    sb.append(option).append("--user ").append(authData.authCredentials.name ?: "").append(":").append(authData.authCredentials.password ?: "")
  }
}
