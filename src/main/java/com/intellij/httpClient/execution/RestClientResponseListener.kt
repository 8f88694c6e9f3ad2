/*
 * Callbacks for a request's lifecycle, where only onSetCookies and the String onErrorResponse lack
 * defaults. processResponse forwards to onResponse, and the Throwable error overload reduces the
 * error to its toString() text.
 */
package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.openapi.util.IntellijInternalApi
import org.jetbrains.annotations.ApiStatus

@IntellijInternalApi
@ApiStatus.Internal
interface RestClientResponseListener {

  fun onStart() {}

  fun onResponse(response: CommonClientResponse) {}

  suspend fun processResponse(
    request: CommonClientRequest,
    response: CommonClientResponse,
  ) {
    onResponse(response)
  }

  fun onSetCookies(cookies: Collection<RestClientRequest.Biscuit>)

  fun onErrorResponse(response: String)

  fun onErrorResponse(throwable: Throwable) {
    throwable.toString().let { onErrorResponse(it) }
  }
}
