// Stand-in for the host IDE's embedded browser: only the members this code calls. Nothing is rendered: a page is
// loaded with a plain HTTP GET on a thread of its own, redirects are followed one by one, and each navigation, load
// end, load error and Basic credentials challenge is reported to the handlers of the browser's client, as the browser
// engine reports them.
package com.intellij.ui.jcef

import com.intellij.openapi.Disposable
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefAuthCallback
import org.cef.handler.CefLoadHandler
import org.cef.network.CefRequest
import java.net.HttpURLConnection
import java.net.URI
import java.util.Base64
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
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
      var authorization: String? = null
      while (true) {
        val (status, location, challenge) = try {
          val connection = URI(url).toURL().openConnection() as HttpURLConnection
          connection.instanceFollowRedirects = false
          authorization?.let { connection.setRequestProperty("Authorization", it) }
          try { Triple(connection.responseCode, connection.getHeaderField("Location"), connection.getHeaderField("WWW-Authenticate")) }
          finally { connection.disconnect() }
        }
        catch (e: Exception) {
          if (!disposed) jbCefClient.loadHandlers.forEach { it.onLoadError(cefBrowser, frame, CefLoadHandler.ErrorCode.ERR_FAILED, e.toString(), url) }
          return
        }
        if (status == 401 && authorization == null && challenge != null) {
          authorization = askCredentials(url, challenge)
          if (authorization != null) continue
        }
        if (status !in 300..399 || location == null) {
          if (!disposed) jbCefClient.loadHandlers.forEach { it.onLoadEnd(cefBrowser, frame, status) }
          return
        }
        url = URI(url).resolve(location).toString()
        break
      }
      redirect = true
    }
  }

  /** Asks the request handlers for the credentials of a Basic challenge and waits for their answer; null when refused. */
  private fun askCredentials(url: String, challenge: String): String? {
    val scheme = challenge.substringBefore(' ')
    if (!scheme.equals("Basic", ignoreCase = true)) return null
    val realm = Regex("realm=\"([^\"]*)\"").find(challenge)?.groupValues?.get(1).orEmpty()
    val answer = CompletableFuture<String?>()
    val callback = object : CefAuthCallback {
      override fun Continue(username: String, password: String) {
        answer.complete("Basic " + Base64.getEncoder().encodeToString("$username:$password".toByteArray()))
      }

      override fun cancel() {
        answer.complete(null)
      }
    }
    val uri = URI(url)
    if (jbCefClient.requestHandlers.none { it.getAuthCredentials(cefBrowser, url, false, uri.host, uri.port, realm, scheme, callback) }) return null
    while (!disposed) {
      try {
        return answer.get(100, TimeUnit.MILLISECONDS)
      }
      catch (_: TimeoutException) {
      }
    }
    return null
  }

  override fun dispose() {
    disposed = true
  }
}
