package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.psi.SmartPsiElementPointer

/**
 * Extra output a plugin adds to a response in the console, at the place [order] names.
 */
interface HttpResponseCustomPresentation {
  /**
   * Each value names a place relative to the header, the saved file's path line or the cookie jar
   * line.
   */
  enum class Order { BEFORE_HEADER, AFTER_HEADER, AFTER_FILE_PATH, IN_COOKIE }

  val order: Order

  fun print(response: CommonClientResponse, request: SmartPsiElementPointer<HttpRequest>, printer: HttpClientMessagePrinter)
}
