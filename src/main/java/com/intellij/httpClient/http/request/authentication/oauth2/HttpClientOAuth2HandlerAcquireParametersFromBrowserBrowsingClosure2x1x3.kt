/*
 * Wraps the JCEF browser component and the bottom panel supplier in a browser dialog, stores it in
 * the shared browserDialog reference and shows it. Its disposal sends a BrowserClosed event
 * carrying the dialog's OK state.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import com.intellij.ui.jcef.JBCefBrowser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import java.awt.Component
import java.util.concurrent.atomic.AtomicReference

internal class HttpClientOAuth2HandlerAcquireParametersFromBrowserBrowsingClosure2x1x3(
  private val browserDialog: AtomicReference<DialogWrapper?>,
  private val handler: HttpClientOAuth2Handler,
  private val browser: JBCefBrowser,
  private val bottomPanel: () -> Component?,
  private val browsingFlow: Channel<HttpClientOAuth2Handler.BrowsingEvent>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    browserDialog.set(handler.BrowserDialog(browser.component, bottomPanel))

    val myDialog = browserDialog.get()!!
    // Registered before show, so closing by OK or cancel is reported either way.
    Disposer.register(myDialog.disposable) {
      browsingFlow.trySend(HttpClientOAuth2Handler.BrowsingEvent.BrowserClosed(myDialog.isOK))
    }

    myDialog.show()
  }
}
