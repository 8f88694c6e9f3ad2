/*
 * Watches an embedded browser during an OAuth2 flow and turns its callbacks into BrowsingEvent
 * messages on a coroutine channel. onBeforeBrowse reports that loading has started. When a
 * navigation counts as a redirect to the expected URL, it extracts the configured parameters, logs
 * them with the secret-flagged ones wrapped as ReferencedSecret, and sends ParametersAcquired.
 * That sets redirectHandled, which makes onLoadError stop reporting page errors. onLoadEnd and
 * onLoadError report when the main frame finishes. Every send uses trySend, so a callback never
 * suspends, and an event the channel cannot accept is lost.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.authentication.ReferencedSecret
import com.intellij.httpClient.http.request.authentication.parseParametersAfter
import com.intellij.openapi.diagnostic.debug
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.channels.SendChannel
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefAuthCallback
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefRequestHandler
import org.cef.network.CefRequest

/**
 * Only the overrides below add behaviour; every other request-handler and load-handler method goes
 * to the delegate instances.
 */
internal class HttpClientOAuth2HandlerCreateBrowsingListenerClosure(
    private val browsingFlow: SendChannel<HttpClientOAuth2Handler.BrowsingEvent>,
    private val expectedRedirectUrl: String?,
    private val lookAtParametersAfter: String,
    private val parametersDefinition: Map<String, Boolean>,
    private val loggingScope: LoggingScope,
    private val handleRedirects: Boolean,
) : HttpClientOAuth2Handler.OAuth2CefBrowsingListener, CefRequestHandler by HttpClientOAuth2HandlerCreateBrowsingListenerClosure1x1(), CefLoadHandler by HttpClientOAuth2HandlerCreateBrowsingListenerClosure1x2() {
  override fun getAuthCredentials(
    browser: CefBrowser?,
    origin_url: String,
    isProxy: Boolean,
    host: String,
    port: Int,
    realm: String,
    scheme: String,
    callback: CefAuthCallback,
  ): Boolean {
    // The callback travels with the event so that whoever consumes AuthenticationPrompt can answer
    // the credential request.
    browsingFlow.trySend(HttpClientOAuth2Handler.BrowsingEvent.AuthenticationPrompt(host, callback))

    // Returning true keeps the request pending until that callback is used.
    return true
  }

  /**
   * Set only after parameters were extracted from a redirect; read by onLoadError.
   */
  private val redirectHandled = AtomicBoolean(false)

  override fun onBeforeBrowse(
    browser1: CefBrowser,
    frame: CefFrame,
    request: CefRequest,
    user_gesture: Boolean,
    is_redirect: Boolean,
  ): Boolean {
    // Only main-frame navigations signal loading, so subframes do not toggle the loading state.
    if (frame.isMain) {
      browsingFlow.trySend(HttpClientOAuth2Handler.BrowsingEvent.StartLoading)
    }

    val redirectUrl = request.url

    HttpClientOAuth2Handler.LOG.debug { "redirect=${is_redirect} && type=${request.transitionType} && ${request.transitionType.isRedirect} && url=${redirectUrl}" }

    if (shouldCheckRedirect(is_redirect, request.transitionType, redirectUrl, expectedRedirectUrl)) {
      val allParams = parseParametersAfter(redirectUrl, lookAtParametersAfter)
      // Keeps only the names listed in parametersDefinition; e.g. ?code=abc&state=xyz&foo=1 with
      // {code=true, state=false} yields {code=abc, state=xyz}.
      val parameters = buildMap {
        allParams.forEach { (k, v) ->
          if (k in parametersDefinition) put(k, v)
        }
      }

      // If nothing matched, no event is sent and this navigation is not logged at all.
      if (parameters.isNotEmpty()) {
        // Only keys mapped to true and actually present become secrets; in the example only
        // code=abc does.
        loggingScope.log(
          AuthFlowLogEntry.Browser.RedirectHandled(redirectUrl).withSecrets(parametersDefinition.filterValues { it }.mapNotNull { (k, _) ->
            parameters[k]?.let { value ->
              ReferencedSecret(k, value)
            }
          })
        )
        browsingFlow.trySend(HttpClientOAuth2Handler.BrowsingEvent.ParametersAcquired(parameters))
        redirectHandled.set(true)
      }
    }
    else {
      loggingScope.log(AuthFlowLogEntry.Browser.PageLoading(is_redirect, request.url))
    }

    // False lets the navigation proceed in every case, including after parameters were captured.
    return false
  }

  private fun shouldCheckRedirect(
    isRedirect: Boolean,
    transitionType: CefRequest.TransitionType,
    redirectUrl: String,
    expectedRedirectUrl: String?,
  ): Boolean {
    // With redirect handling off, every navigation falls through to the PageLoading log.
    if (!handleRedirects) {
      return false
    }

    // A null expected URL accepts any redirect; otherwise the match is a plain prefix check.
    if (isRedirect || transitionType.isRedirect) {
      if (expectedRedirectUrl != null && !redirectUrl.startsWith(expectedRedirectUrl)) {
        // the browser was redirected to some other domain, but it's not ours, so just let it be
        return false
      }
      return true
    }

    if (transitionType == CefRequest.TransitionType.TT_LINK) {
      // If the url matches, we still consider this as a redirect and not as a user-initiated link following
      return expectedRedirectUrl != null && redirectUrl.startsWith(expectedRedirectUrl)
    }

    return false
  }

  override fun onLoadError(
    browser: CefBrowser,
    frame: CefFrame,
    errorCode: CefLoadHandler.ErrorCode?,
    errorText: String?,
    failedUrl: String,
  ) {
    // EndLoading goes out before the redirect check, so loading always ends even when the error
    // itself is suppressed.
    if (frame.isMain) {
      browsingFlow.trySend(HttpClientOAuth2Handler.BrowsingEvent.EndLoading)
    }

    // Load failures after a successful parameter capture are not reported as page errors.
    if (redirectHandled.get()) return

    browsingFlow.trySend(HttpClientOAuth2Handler.BrowsingEvent.PageLoadingError)
    loggingScope.log(AuthFlowLogEntry.Browser.PageLoadingFailed(frame.url, errorText))
    HttpClientOAuth2Handler.LOG.debug { "Page failed. URL: $failedUrl. Error: $errorText" }
  }

  override fun onLoadEnd(
    browser: CefBrowser?,
    frame: CefFrame,
    httpStatusCode: Int,
  ) {
    if (!frame.isMain) {
      HttpClientOAuth2Handler.LOG.debug { "Non-main frame loaded: $httpStatusCode ${frame.url}" }
      return
    }
    browsingFlow.trySend(HttpClientOAuth2Handler.BrowsingEvent.EndLoading)

    // Status 200 or 404 counts as a loaded page, and 0 as a failure. 3xx and negative codes
    // produce only EndLoading.
    if (httpStatusCode >= 400 || httpStatusCode in 1..299) {
      browsingFlow.trySend(HttpClientOAuth2Handler.BrowsingEvent.PageLoaded)
      loggingScope.log(AuthFlowLogEntry.Browser.PageLoaded(httpStatusCode, frame.url))
    }
    else if (httpStatusCode == 0) {
      browsingFlow.trySend(HttpClientOAuth2Handler.BrowsingEvent.PageLoadingError)
      loggingScope.log(AuthFlowLogEntry.Browser.PageLoadingFailed(frame.url))
    }

    HttpClientOAuth2Handler.LOG.debug { "Page loaded: Status=$httpStatusCode URL=${frame.url}" }
  }
}
