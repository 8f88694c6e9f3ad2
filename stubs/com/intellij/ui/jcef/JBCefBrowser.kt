// Stand-in for the host IDE's embedded browser: only the members this code calls. Nothing is rendered: a page is
// loaded with a plain HTTP GET on a thread of its own, redirects are followed one by one, and each navigation, load
// end and load error is reported to the handlers of the browser's client, as the browser engine reports them. Cookies
// that pages set are kept and sent back (JBCefCookieManager).
package com.intellij.ui.jcef

import com.intellij.openapi.Disposable
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLoadHandler
import org.cef.network.CefRequest
import java.net.HttpURLConnection
import java.net.URI
import javax.swing.JComponent
import javax.swing.JPanel
import kotlin.concurrent.thread

class JBCefBrowser : Disposable {
  val component: JComponent = JPanel()
  val cefBrowser: CefBrowser = object : CefBrowser {}
  val jbCefClient: JBCefClient = JBCefClient()
  @Volatile private var disposed = false

  fun loadURL(url: String) {
    thread(isDaemon = true, name = "Browser stand-in") { navigate(url) }
  }

  private fun navigate(startUrl: String) {
    val frame = CefFrame(isMain = true)
    var url = startUrl
    var redirect = false
    repeat(20) {
      if (disposed) return
      val request = CefRequest(url, if (redirect) CefRequest.TransitionType.TT_SERVER_REDIRECT else CefRequest.TransitionType.TT_EXPLICIT)
      if (jbCefClient.requestHandlers.any { it.onBeforeBrowse(cefBrowser, frame, request, false, redirect) }) return
      frame.url = url
      val (status, location) = try {
        val connection = URI(url).toURL().openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        JBCefCookieManager.cookies.get(URI(url), emptyMap()).forEach { (name, values) -> values.forEach { connection.addRequestProperty(name, it) } }
        try { connection.responseCode.also { JBCefCookieManager.cookies.put(URI(url), connection.headerFields) } to connection.getHeaderField("Location") }
        finally { connection.disconnect() }
      }
      catch (e: Exception) {
        if (!disposed) jbCefClient.loadHandlers.forEach { it.onLoadError(cefBrowser, frame, CefLoadHandler.ErrorCode.ERR_FAILED, e.toString(), url) }
        return
      }
      if (status !in 300..399 || location == null) {
        if (!disposed) jbCefClient.loadHandlers.forEach { it.onLoadEnd(cefBrowser, frame, status) }
        return
      }
      url = URI(url).resolve(location).toString()
      redirect = true
    }
  }

  override fun dispose() {
    disposed = true
  }
}
