// Stand-in for the host IDE's embedded browser engine: only the members this code calls.
package org.cef.handler

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame

/** Told when a page has loaded, with its HTTP status, or could not be loaded. */
interface CefLoadHandler {
  /**
   * Only ERR_FAILED here, unlike JCEF, which lists many network error codes.
   */
  enum class ErrorCode { ERR_FAILED }

  fun onLoadEnd(browser: CefBrowser?, frame: CefFrame, httpStatusCode: Int)

  fun onLoadError(browser: CefBrowser, frame: CefFrame, errorCode: ErrorCode?, errorText: String?, failedUrl: String)
}

abstract class CefLoadHandlerAdapter : CefLoadHandler {
  override fun onLoadEnd(browser: CefBrowser?, frame: CefFrame, httpStatusCode: Int) {}

  override fun onLoadError(browser: CefBrowser, frame: CefFrame, errorCode: CefLoadHandler.ErrorCode?, errorText: String?, failedUrl: String) {}
}
