/*
 * Drives an OAuth2 browser flow by reading BrowsingEvent values from a channel in a child
 * coroutine until a terminal event records a BrowsingResult, then returns that result. Dialog and
 * prompt work is handed to helper closures on the EDT, and page loads are tracked through a
 * replaceable CompletableJob given to a helper job. The loop and its helpers share the result, the
 * current loading job and the dialog references through AtomicReference holders. Leaving the loop
 * cancels the child scope, which stops the helper jobs, and invoke returns only after that
 * coroutine has finished.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.authentication.oauth2.HttpClientOAuth2Handler.BrowsingEvent
import com.intellij.httpClient.http.request.authentication.oauth2.HttpClientOAuth2Handler.BrowsingEvent.AuthenticationPrompt
import com.intellij.httpClient.http.request.authentication.oauth2.HttpClientOAuth2Handler.BrowsingEvent.BrowserClosed
import com.intellij.httpClient.http.request.authentication.oauth2.HttpClientOAuth2Handler.BrowsingEvent.EndLoading
import com.intellij.httpClient.http.request.authentication.oauth2.HttpClientOAuth2Handler.BrowsingEvent.PageLoaded
import com.intellij.httpClient.http.request.authentication.oauth2.HttpClientOAuth2Handler.BrowsingEvent.PageLoadingError
import com.intellij.httpClient.http.request.authentication.oauth2.HttpClientOAuth2Handler.BrowsingEvent.ParametersAcquired
import com.intellij.httpClient.http.request.authentication.oauth2.HttpClientOAuth2Handler.BrowsingEvent.PasswordPromptClosed
import com.intellij.httpClient.http.request.authentication.oauth2.HttpClientOAuth2Handler.BrowsingEvent.RequestShowingBrowser
import com.intellij.httpClient.http.request.authentication.oauth2.HttpClientOAuth2Handler.BrowsingEvent.StartLoading
import com.intellij.httpClient.http.request.authentication.oauth2.HttpClientOAuth2Handler.BrowsingResult
import com.intellij.openapi.application.EDT
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.jcef.JBCefBrowser
import java.awt.Component
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

/**
 * Implementing the suspend function type lets an instance be passed wherever a suspend block
 * taking a CoroutineScope and returning a BrowsingResult is expected.
 */
internal class HttpClientOAuth2HandlerAcquireParametersFromBrowserClosure2(
    private val browsingFlow: Channel<BrowsingEvent>,
    private val browserDialog: AtomicReference<DialogWrapper?>,
    private val loggingScope: LoggingScope,
    private val considerClosingAsError: Boolean,
    private val promptDialog: AtomicReference<HttpClientOAuth2Handler.PasswordDialog?>,
    private val handler: HttpClientOAuth2Handler,
    private val browser: JBCefBrowser,
    private val bottomPanel: () -> Component
) : suspend (CoroutineScope) -> BrowsingResult {
    override suspend fun invoke(scope: CoroutineScope): BrowsingResult {
        // An AtomicReference is used because the job launched on StartLoading also receives this
        // holder, so it may write the result as well as the loop.
        val result = AtomicReference<BrowsingResult?>()
        // The loop is launched as a child of the caller's scope, so cancelling that scope also
        // stops it.
        val browsing = scope.launch {
            val waitingScope: CoroutineScope = this
            // This is a var because it is cancelled when an authentication prompt appears and
            // relaunched when that prompt closes.
            var appearingJob: Job? = waitingScope.launch(
                block = HttpClientOAuth2HandlerAcquireParametersFromBrowserBrowsingBrowserAppearingJobClosure2x1x1(browsingFlow)
            )
            // Only one loading job is stored at a time, and StartLoading completes the previous
            // job before replacing it.
            val loadingJob = AtomicReference<CompletableJob?>()
            // Each iteration suspends until the next event arrives, so events are handled strictly
            // one at a time.
            for (it in browsingFlow) {
                when (it) {
                    PageLoaded, RequestShowingBrowser -> {
                        // The dialog is created only once, so later PageLoaded or
                        // RequestShowingBrowser events are ignored while the reference is set.
                        if (browserDialog.get() == null) {
                            // The loop does not take the next event until this EDT block returns.
                            withContext(
                                Dispatchers.EDT,
                                HttpClientOAuth2HandlerAcquireParametersFromBrowserBrowsingClosure2x1x3(
                                    browserDialog,
                                    handler,
                                    browser,
                                    bottomPanel,
                                    browsingFlow
                                )
                            )
                        }
                    }

                    StartLoading -> {
                        // For example, with StartLoading, StartLoading, EndLoading, the second
                        // StartLoading completes the first job and the EndLoading completes the
                        // second.
                        loadingJob.get()?.complete()
                        loadingJob.set(Job())
                        // This job runs in the loop's scope, so the cancel after the loop stops
                        // it; it receives the dialog reference as it stands now, which is null if
                        // no dialog has been created yet.
                        launch(
                            block = HttpClientOAuth2HandlerAcquireParametersFromBrowserBrowsingClosure2x1x7(
                                handler,
                                browserDialog.get(),
                                loadingJob,
                                waitingScope,
                                loggingScope,
                                considerClosingAsError,
                                result
                            )
                        )
                    }

                    // Nothing happens if no load has started.
                    EndLoading -> loadingJob.get()?.complete()
                    is ParametersAcquired -> {
                        withContext(
                            Dispatchers.EDT,
                            HttpClientOAuth2HandlerAcquireParametersFromBrowserBrowsingClosure2x1x4(browserDialog)
                        )
                        // The result is set only after the EDT block has returned.
                        result.set(BrowsingResult.ParametersAcquired(it.parameters))
                        // The check skips building the message string when debug logging is off.
                        if (HttpClientOAuth2Handler.LOG.isDebugEnabled) {
                            HttpClientOAuth2Handler.LOG.debug("Received result from browser: $it")
                        }
                        break
                    }

                    PageLoadingError -> {
                        withContext(
                            Dispatchers.EDT,
                            HttpClientOAuth2HandlerAcquireParametersFromBrowserBrowsingClosure2x1x4(browserDialog)
                        )
                        result.set(BrowsingResult.PageLoadingError)
                        break
                    }

                    is BrowserClosed -> if (!it.isOk) {
                        // A BrowserClosed event with isOk true sets no result, and the loop keeps
                        // waiting.
                        loggingScope.log(AuthFlowLogEntry.Browser.BrowserDeclined(considerClosingAsError))
                        result.set(BrowsingResult.BrowserCanceled)
                        break
                    }

                    is AuthenticationPrompt -> {
                        // The appearing job stays cancelled while the prompt is open.
                        appearingJob?.cancel()
                        withContext(
                            Dispatchers.EDT,
                            HttpClientOAuth2HandlerAcquireParametersFromBrowserBrowsingClosure2x1x1(
                                it,
                                browserDialog,
                                promptDialog,
                                handler,
                                browsingFlow
                            )
                        )
                    }

                    is PasswordPromptClosed -> {
                        val credentialsIfOk = it.credentialsIfOk
                        // The callback gets Continue with the credentials when the prompt was
                        // confirmed, and cancel otherwise.
                        if (credentialsIfOk != null) {
                            it.caused.callback.Continue(credentialsIfOk.username, credentialsIfOk.password)
                        } else {
                            it.caused.callback.cancel()
                        }
                        // A fresh appearing job is started for the rest of the flow.
                        appearingJob = waitingScope.launch(
                            block = HttpClientOAuth2HandlerAcquireParametersFromBrowserBrowsingBrowserAppearingJobClosure2x1x1(browsingFlow)
                        )
                    }
                }
            }
            // Stops the helper jobs that are still running in this scope
            cancel()
        }
        // The join also waits for the child jobs cancelled at the end of the loop.
        browsing.join()
        // The non-null assertion throws a NullPointerException if the channel closed before any
        // terminal event or helper job set a result.
        return result.get()!!
    }
}
