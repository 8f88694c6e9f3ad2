// Stand-in for the host IDE's embedded browser client: only the members this code calls.
package com.intellij.ui.jcef

import org.cef.browser.CefBrowser
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefRequestHandler
import java.util.concurrent.CopyOnWriteArrayList

/** The handlers a browser tells of its navigations and loads. */
class JBCefClient {
  internal val requestHandlers = CopyOnWriteArrayList<CefRequestHandler>()
  internal val loadHandlers = CopyOnWriteArrayList<CefLoadHandler>()

  fun addRequestHandler(handler: CefRequestHandler, browser: CefBrowser): JBCefClient = apply { requestHandlers += handler }

  fun addLoadHandler(handler: CefLoadHandler, browser: CefBrowser): JBCefClient = apply { loadHandlers += handler }
}
