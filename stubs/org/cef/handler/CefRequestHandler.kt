// Stand-in for the host IDE's embedded browser engine: only the members this code calls.
package org.cef.handler

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefAuthCallback
import org.cef.network.CefRequest

/** Told of each navigation (answering true cancels it) and of each request for credentials (true: it answers). */
interface CefRequestHandler {
  fun onBeforeBrowse(browser: CefBrowser, frame: CefFrame, request: CefRequest, user_gesture: Boolean, is_redirect: Boolean): Boolean

  fun getAuthCredentials(browser: CefBrowser?, origin_url: String, isProxy: Boolean, host: String, port: Int, realm: String,
                         scheme: String, callback: CefAuthCallback): Boolean
}

abstract class CefRequestHandlerAdapter : CefRequestHandler {
  override fun onBeforeBrowse(browser: CefBrowser, frame: CefFrame, request: CefRequest, user_gesture: Boolean, is_redirect: Boolean): Boolean = false

  override fun getAuthCredentials(browser: CefBrowser?, origin_url: String, isProxy: Boolean, host: String, port: Int, realm: String,
                                  scheme: String, callback: CefAuthCallback): Boolean = false
}
