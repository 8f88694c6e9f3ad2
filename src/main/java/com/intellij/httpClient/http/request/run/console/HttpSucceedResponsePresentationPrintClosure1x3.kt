/*
 * Runs the optional finish callback when invoked. With a null callback it does nothing and returns
 * null rather than Unit.
 */
package com.intellij.httpClient.http.request.run.console

import kotlinx.coroutines.CoroutineScope

internal class HttpSucceedResponsePresentationPrintClosure1x3(private val onFinishPrinting: Runnable?) : suspend (CoroutineScope) -> Unit? {

  override suspend fun invoke(scope: CoroutineScope): Unit? = onFinishPrinting?.run()
}
