package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.ui.jcef.JBCefCookieManager

/**
 * `HTTPClient.ClearBrowserCookies`: forgets the cookies of the embedded browser that authorization flows log in with,
 * so the next flow starts without the session of the last one.
 */
class HttpClientClearBrowserCookiesAction : AnAction(RestClientBundle.message("http.client.auth.clear.browser.cookies")) {
  override fun actionPerformed(e: AnActionEvent) {
    // Null URL and cookie name delete every cookie. get() waits until the deletion has finished.
    JBCefCookieManager().deleteCookies(null, null).get()
  }
}
