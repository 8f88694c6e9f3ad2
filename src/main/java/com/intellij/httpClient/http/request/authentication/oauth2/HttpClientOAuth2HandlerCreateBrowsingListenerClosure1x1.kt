package com.intellij.httpClient.http.request.authentication.oauth2

import org.cef.handler.CefRequestHandlerAdapter

/** The browser's request handling that the browsing listener does not change. */
internal class HttpClientOAuth2HandlerCreateBrowsingListenerClosure1x1 : CefRequestHandlerAdapter()
