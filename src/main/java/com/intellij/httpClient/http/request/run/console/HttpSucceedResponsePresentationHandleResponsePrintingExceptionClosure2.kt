/*
 * Turns an exception raised while printing a response into error output on the console, or
 * rethrows it.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.progress.ProcessCanceledException

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

internal class HttpSucceedResponsePresentationHandleResponsePrintingExceptionClosure2(private val exception: Exception, private val printer: HttpClientMessagePrinter) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // Both kinds of cancellation print the same localized interrupted message. An IOException
    // prints its own localized message. Any other exception is rethrown unchanged, so it reaches
    // the caller.
    when (exception) {
      is ProcessCanceledException,
      is CancellationException ->
        printer.print(RestClientBundle.message("rest.client.request.response.printing.interrupted.error"), ConsoleViewContentType.ERROR_OUTPUT)

      is IOException ->
        printer.print(exception.localizedMessage, ConsoleViewContentType.ERROR_OUTPUT)

      else -> {
        throw exception
      }
    }
  }
}
