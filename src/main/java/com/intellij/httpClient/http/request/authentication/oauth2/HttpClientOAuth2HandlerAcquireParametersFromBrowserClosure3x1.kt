/*
 * Closes the browser dialog and then the password prompt with the cancel exit code, but only a
 * dialog that is currently showing.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.openapi.ui.DialogWrapper
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class HttpClientOAuth2HandlerAcquireParametersFromBrowserClosure3x1(
    private val browserDialog: AtomicReference<DialogWrapper?>,
    private val promptDialog: AtomicReference<HttpClientOAuth2Handler.PasswordDialog?>
) : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        browserDialog.get()?.let {
            if (it.isShowing) it.close(DialogWrapper.CANCEL_EXIT_CODE)
        }
        // The result is null when no prompt dialog is stored, and Unit otherwise.
        return promptDialog.get()?.let {
            if (it.isShowing) it.close(DialogWrapper.CANCEL_EXIT_CODE)
        }
    }
}
