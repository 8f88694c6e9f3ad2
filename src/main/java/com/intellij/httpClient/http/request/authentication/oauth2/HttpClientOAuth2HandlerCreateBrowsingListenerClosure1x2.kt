package com.intellij.httpClient.http.request.authentication.oauth2

import org.cef.handler.CefLoadHandlerAdapter

/** The browser's load handling that the browsing listener does not change. */
internal class HttpClientOAuth2HandlerCreateBrowsingListenerClosure1x2 : CefLoadHandlerAdapter()
