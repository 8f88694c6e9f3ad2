/*
 * Builds a request from the caller's builder block, runs it once through HttpRequestHandlerV2 with
 * a listener that ignores cookies and error text, and returns the request paired with its
 * response. Attachment-carrying runtime exceptions pass through unchanged, and any other exception
 * is wrapped together with the request.
 */
package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.impl.engineV2.HttpRequestHandlerV2
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import kotlinx.coroutines.CoroutineScope

@Throws(InternalHttpRequestExecutionException::class)
suspend fun executeRequest(
  responseScope: CoroutineScope,
  requestBlock: RestClientRequestBuilder.() -> Unit,
): Pair<RestClientRequest, RestClientResponse> {
  val builder = RestClientRequestBuilder()
  requestBlock.invoke(builder)
  // Building happens outside the try, so an exception thrown by the block or by build() propagates
  // unwrapped.
  val request = builder.build()
  return try {

    val requestHandler = HttpRequestHandlerV2()
    val listener = object : RestClientResponseListener {

      override fun onSetCookies(cookies: Collection<RestClientRequest.Biscuit>) {}

      override fun onErrorResponse(response: String) {}
    }

    val response = requestHandler.executeInner(request!!, responseScope, listener)
    request to response
  }
  catch (e: RuntimeExceptionWithAttachments) {
    throw e
  }
  catch (e: Exception) {
    throw InternalHttpRequestExecutionException(request!!, e)
  }
}
