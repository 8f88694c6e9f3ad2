/*
 * Waits for the browser loading job. Its cancellation branch fires only when no dialog exists yet
 * and the parent scope is still active. In that case it logs the browser as declined and stores
 * BrowserCanceled in the shared result. It then cancels the parent with the same exception.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.openapi.ui.DialogWrapper
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

internal class HttpClientOAuth2HandlerAcquireParametersFromBrowserBrowsingClosure2x1x7x1(
  private val loadingJob: AtomicReference<CompletableJob?>,
  private val currentDialog: DialogWrapper?,
  private val parent: CoroutineScope,
  private val loggingScope: LoggingScope,
  private val considerClosingAsError: Boolean,
  private val browsingResult: AtomicReference<HttpClientOAuth2Handler.BrowsingResult?>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    try {
      // Suspends until loading completes; loadingJob must already hold a job or the force-unwrap
      // throws.
      loadingJob.get()!!.join()
    }
    catch (e: CancellationException) {
      // Loading was cancelled before any dialog appeared: treat it as the browser being declined
      if (currentDialog == null && parent.isActive) {
        if (HttpClientOAuth2Handler.LOG.isDebugEnabled) {
          HttpClientOAuth2Handler.LOG.debug("Browser closed from progress")
        }
        loggingScope.log(AuthFlowLogEntry.Browser.BrowserDeclined(considerClosingAsError))
        browsingResult.set(HttpClientOAuth2Handler.BrowsingResult.BrowserCanceled)
        parent.cancel(e)
      }
      // Rethrown in every case, so cancellation still propagates when a dialog exists or the
      // parent is inactive.
      throw e
    }
  }
}
