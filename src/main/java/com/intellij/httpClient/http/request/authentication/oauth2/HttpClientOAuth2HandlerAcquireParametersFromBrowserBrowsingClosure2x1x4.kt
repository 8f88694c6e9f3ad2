/*
 * Closes the browser dialog held in the shared reference with exit code 0 and isOk true; returns
 * null when none is set.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.openapi.ui.DialogWrapper
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

internal class HttpClientOAuth2HandlerAcquireParametersFromBrowserBrowsingClosure2x1x4(
  private val browserDialog: AtomicReference<DialogWrapper?>,
) : suspend (CoroutineScope) -> Unit? {
  override suspend fun invoke(scope: CoroutineScope): Unit? {
    return browserDialog.get()?.close(0, true)
  }
}
