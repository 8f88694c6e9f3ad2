/*
 * Shows a password prompt for an AuthenticationPrompt browsing event and reports how it ended
 * through the browsing channel. The prompt is created on the handler and stored in the shared
 * promptDialog reference. A disposal listener is registered before the prompt is shown, so every
 * way of closing it sends a PasswordPromptClosed event. That event carries credentials only when
 * the dialog ended with OK.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import java.util.concurrent.atomic.AtomicReference

internal class HttpClientOAuth2HandlerAcquireParametersFromBrowserBrowsingClosure2x1x1(
  private val event: HttpClientOAuth2Handler.BrowsingEvent,
  private val browserDialog: AtomicReference<DialogWrapper?>,
  private val promptDialog: AtomicReference<HttpClientOAuth2Handler.PasswordDialog?>,
  private val handler: HttpClientOAuth2Handler,
  private val browsingFlow: Channel<HttpClientOAuth2Handler.BrowsingEvent>,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // Destructuring takes the prompt event's first component as the host; any other event subtype
    // fails this cast with ClassCastException.
    val (host) = (event as HttpClientOAuth2Handler.BrowsingEvent.AuthenticationPrompt)

    // The prompt is parented to the browser dialog only while that dialog is visible
    val currentBrowserDialog = browserDialog.get()
    // With no browser dialog, no content panel, or a hidden dialog, this yields null and the
    // prompt gets no parent component.
    val dialog = currentBrowserDialog?.contentPanel?.let {
      if (currentBrowserDialog.isShowing) {
        it
      }
      else
        null
    }

    // Publishing the prompt in promptDialog lets other closures reach it; it is read back for
    // local use.
    promptDialog.set(handler.PasswordDialog(host, dialog))
    val myDialog = promptDialog.get()!!
    // For example, OK with user "a" and password "b" sends Credentials("a", "b"), while Cancel
    // sends null; trySend never suspends.
    Disposer.register(myDialog.disposable) {
      browsingFlow.trySend(HttpClientOAuth2Handler.BrowsingEvent.PasswordPromptClosed((event as HttpClientOAuth2Handler.BrowsingEvent.AuthenticationPrompt),
                                                                                      if (myDialog.isOK)
                                                                                        HttpClientOAuth2Handler.Credentials(myDialog.username, myDialog.password)
                                                                                      else null))
    }

    myDialog.show()
  }
}
