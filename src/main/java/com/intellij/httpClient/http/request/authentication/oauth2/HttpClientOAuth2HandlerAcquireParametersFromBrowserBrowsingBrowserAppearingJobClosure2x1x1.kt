package com.intellij.httpClient.http.request.authentication.oauth2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay

/**
 * Asks for the browser window once the pages have been loading for [HttpClientOAuth2Handler.BROWSER_APPEARING_DELAY_MS]
 * without the flow getting its parameters, so that the user sees a page that waits for them (a login form).
 */
internal class HttpClientOAuth2HandlerAcquireParametersFromBrowserBrowsingBrowserAppearingJobClosure2x1x1(
  private val browsingFlow: SendChannel<HttpClientOAuth2Handler.BrowsingEvent>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Cancelling this job during the delay means the browser is never requested to show.
    delay(HttpClientOAuth2Handler.BROWSER_APPEARING_DELAY_MS)
    // The send suspends while the channel is full and throws if the channel is closed.
    browsingFlow.send(HttpClientOAuth2Handler.BrowsingEvent.RequestShowingBrowser)
  }
}
