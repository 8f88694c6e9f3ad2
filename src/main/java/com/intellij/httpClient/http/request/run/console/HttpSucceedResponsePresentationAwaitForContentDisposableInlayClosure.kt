/*
 * Builds a downloading progress bar sized by the binary body's declared size and attaches it in
 * the given scope to the byte-count state flow. It then embeds the bar inline in the printer's
 * output. The caller receives the Disposable that the printer returns for the embedded component,
 * and the bar keeps updating for as long as the scope lives.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.openapi.Disposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

internal class HttpSucceedResponsePresentationAwaitForContentDisposableInlayClosure(private val body: CommonClientResponseBody.Binary,
                                                                                    private val printer: HttpClientMessagePrinter,
                                                                                    private val bytesReceived: StateFlow<CommonClientResponseBody.Binary.DownloadingStatus>) : suspend (CoroutineScope) -> Disposable {

  override suspend fun invoke(scope: CoroutineScope): Disposable {
    val progress = HttpSucceedResponsePresentation.DownloadingProgressBar(body.declaredSize).also { it.attachIn(scope, bytesReceived) }
    return printer.addInlineEmbeddedComponent(progress, null)
  }
}
