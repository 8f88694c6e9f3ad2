package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.platform.ide.progress.withBackgroundProgress
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope

/**
 * Shows the loading of a page as a background progress; cancelling that progress before the browser window appeared
 * declines the browser (see the closure 2x1x7x1 that waits for the page).
 */
internal class HttpClientOAuth2HandlerAcquireParametersFromBrowserBrowsingClosure2x1x7(
  private val handler: HttpClientOAuth2Handler,
  private val currentDialog: DialogWrapper?,
  private val loadingJob: AtomicReference<CompletableJob?>,
  private val waitingScope: CoroutineScope,
  private val loggingScope: LoggingScope,
  private val considerClosingAsError: Boolean,
  private val browsingResult: AtomicReference<HttpClientOAuth2Handler.BrowsingResult?>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The progress runs as long as the closure 2x1x7x1 runs. Cancelling it from the progress UI
    // cancels that closure, which is how the user declines the browser before it appears.
    withBackgroundProgress(
      handler.project,
      RestClientBundle.message("http.client.auth.browser.loading.progress"),
      HttpClientOAuth2HandlerAcquireParametersFromBrowserBrowsingClosure2x1x7x1(
        loadingJob, currentDialog, waitingScope, loggingScope, considerClosingAsError, browsingResult
      )
    )
  }
}
