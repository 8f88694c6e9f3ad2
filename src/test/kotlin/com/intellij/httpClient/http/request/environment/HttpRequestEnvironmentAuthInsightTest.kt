package com.intellij.httpClient.http.request.environment

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.httpClient.http.request.environment.auth.HttpClientEnvironmentAuthStorage
import com.intellij.httpClient.http.request.environment.codeinsight.HttpRequestEnvironmentAcquireTokenIntention
import com.intellij.httpClient.http.request.environment.codeinsight.HttpRequestEnvironmentAuthConfigLineMarkerProvider
import com.intellij.httpClient.http.request.environment.codeinsight.HttpRequestEnvironmentClearBrowserCookiesIntention
import com.intellij.httpClient.http.request.environment.codeinsight.HttpRequestEnvironmentRefreshTokenIntention
import com.intellij.httpClient.captureOutput
import com.intellij.httpClient.waitUntil
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.event.MouseEvent
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JPanel
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * The gutter marker and the token intentions of an auth configuration in an environment file, acquiring tokens
 * through the OAuth2 flows from a token endpoint on the loopback interface.
 */
class HttpRequestEnvironmentAuthInsightTest {
  @TempDir
  lateinit var dir: File

  private val project by lazy { Project(dir.path) }
  /**
   * Form bodies of `/token` calls, in arrival order; the list's size also numbers the issued
   * tokens.
   */
  private val tokenRequests = CopyOnWriteArrayList<String>()
  /** The Cookie header (or "-") of each visit of the authorization page, which starts a login session by a cookie. */
  private val authorizeCookies = CopyOnWriteArrayList<String>()
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/token") { exchange ->
      val body = exchange.requestBody.readBytes().decodeToString()
      tokenRequests += body
      // A refresh grant gets "refreshed". Any other grant gets "token-N", where N is the count
      // including this request, with `expires_in` 0 so the stored token is already expired, and
      // refresh token "r1".
      val answer = if ("grant_type=refresh_token" in body) """{"access_token": "refreshed"}"""
      else """{"access_token": "token-${tokenRequests.size}", "expires_in": 0, "refresh_token": "r1"}"""
      exchange.responseHeaders.add("Content-Type", "application/json")
      // The declared length is the byte count of the answer, so the client reads exactly that
      // body.
      exchange.sendResponseHeaders(200, answer.toByteArray().size.toLong())
      exchange.responseBody.use { it.write(answer.toByteArray()) }
    }
    createContext("/authorize") { exchange ->
      authorizeCookies += exchange.requestHeaders.getFirst("Cookie") ?: "-"
      // Splits the raw query on '&' and each pair at its first '=', decoding only the values as
      // UTF-8, so the encoded `redirect_uri` comes back usable.
      val query = exchange.requestURI.rawQuery.split('&').associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
      exchange.responseHeaders.add("Set-Cookie", "session=s1")
      // Sends the browser back to the requested redirect URI with code "c" and the same state it
      // was given.
      exchange.responseHeaders.add("Location", "${query["redirect_uri"]}?code=c&state=${query["state"]}")
      // Length -1 declares that there is no response body, and the exchange is closed at once.
      exchange.sendResponseHeaders(302, -1)
      exchange.close()
    }
    start()
  }

  @AfterEach
  fun stop() {
    server.stop(0)
    // The popup choice is global, so a choice set by one test is cleared before the next test
    // runs.
    ListPopup.choice = null
  }

  private fun awaitTokenRequests(count: Int) {
    waitUntil { tokenRequests.size >= count }
    // `waitUntil` returns once at least `count` requests have arrived; the equality then rules out
    // an extra one.
    assertEquals(count, tokenRequests.size)
  }

  private fun awaitStored(envFile: com.intellij.openapi.vfs.VirtualFile) {
    // Token acquisition completes off the test thread, so the test polls the storage for the "dev"
    // environment's "pw" entry before going on.
    waitUntil { HttpClientEnvironmentAuthStorage.getInstance(project).hasSomething(envFile, "dev", "pw") }
  }

  @Test
  fun `the gutter marker acquires the token, then refreshes the stored one, and the intentions acquire anew or refresh`() {
    val file = File(dir, "http-client.env.json").apply {
      writeText("""
        {"dev": {"host": "h", "Security": {"Auth": {"pw": {"Type": "OAuth2", "Grant Type": "Password",
          "Token URL": "http://127.0.0.1:${server.address.port}/token", "Client ID": "app", "Username": "alice", "Password": "pa55"}}}}}
      """.trimIndent())
    }
    val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(file.path)!!)!!
    val provider = ExtensionPointName<LineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider").extensionList
      .single { it is HttpRequestEnvironmentAuthConfigLineMarkerProvider }
    // Only leaves are collected, since the provider is asked element by element and exactly one
    // leaf must get a marker.
    val leaves = PsiTreeUtil.findChildrenOfType(psiFile, PsiElement::class.java).filter { it.firstChild == null }
    @Suppress("UNCHECKED_CAST")
    val marker = leaves.mapNotNull { provider.getLineMarkerInfo(it) }.single() as LineMarkerInfo<PsiElement>
    // The marker sits on the leaf inside the "pw" key, which names the auth configuration.
    assertEquals("pw", (marker.element.parent as JsonStringLiteral).value)
    // A single left click with no modifiers, at the origin of a throwaway panel.
    val click = MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false)

    marker.navigationHandler!!.navigate(click, marker.element)
    awaitTokenRequests(1)
    // The first navigation, with nothing stored, posts a password grant straight away with the
    // configured client, user and password.
    assertEquals("client_id=app&grant_type=password&username=alice&password=pa55", tokenRequests[0])
    awaitStored(psiFile.virtualFile!!)

    // A stored (here expired) token: the marker's popup offers refreshing it first, or acquiring a new one.
    val output = captureOutput { marker.navigationHandler!!.navigate(click, marker.element) }
    assertContains(output, "[popup] Token: Refresh Token | Acquire New Token")
    awaitTokenRequests(2)
    // With no choice set, the popup leads to a refresh, which posts the "r1" refresh token from
    // the first answer.
    assertEquals("client_id=app&grant_type=refresh_token&refresh_token=r1", tokenRequests[1])
    awaitStored(psiFile.virtualFile!!)
    ListPopup.choice = "Acquire New Token"
    marker.navigationHandler!!.navigate(click, marker.element)
    awaitTokenRequests(3)
    // Choosing "Acquire New Token" repeats the password grant exactly.
    assertEquals(tokenRequests[0], tokenRequests[2])

    FileEditorManager.getInstance(project).openFile(psiFile.virtualFile!!, true, true)
    val editor = FileEditorManager.getInstance(project).selectedTextEditor!!
    val intentions = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList
    val acquire = intentions.single { it is HttpRequestEnvironmentAcquireTokenIntention }
    val refresh = intentions.single { it is HttpRequestEnvironmentRefreshTokenIntention }
    // Adding 2 places the caret inside the `host` key, outside any auth configuration, so the
    // acquire intention is unavailable there.
    editor.caretModel.moveToOffset(file.readText().indexOf("\"host\"") + 2)
    assertFalse(acquire.isAvailable(project, editor, psiFile))
    // Inside the `Client ID` key of the "pw" configuration, both intentions apply.
    editor.caretModel.moveToOffset(file.readText().indexOf("Client ID") + 2)
    assertTrue(acquire.isAvailable(project, editor, psiFile) && refresh.isAvailable(project, editor, psiFile))

    acquire.invoke(project, editor, psiFile)
    awaitTokenRequests(4)
    // The acquire intention sends the same password grant again.
    assertEquals(tokenRequests[0], tokenRequests[3])
  }

  @Test
  fun `clear browser cookies ends the login session that the authorization page keeps in the browser`() {
    // All URLs of the Authorization Code flow point at the same loopback server.
    val base = "http://127.0.0.1:${server.address.port}"
    val file = File(dir, "http-client.env.json").apply {
      writeText("""
        {"dev": {"Security": {"Auth": {"code": {"Type": "OAuth2", "Grant Type": "Authorization Code", "Auth URL": "$base/authorize",
          "Token URL": "$base/token", "Redirect URL": "$base/callback", "Client ID": "app"}}}}}
      """.trimIndent())
    }
    val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(file.path)!!)!!
    FileEditorManager.getInstance(project).openFile(psiFile.virtualFile!!, true, true)
    val editor = FileEditorManager.getInstance(project).selectedTextEditor!!
    editor.caretModel.moveToOffset(file.readText().indexOf("Client ID") + 2)
    val intentions = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList
    val acquire = intentions.single { it is HttpRequestEnvironmentAcquireTokenIntention }
    val clear = intentions.single { it is HttpRequestEnvironmentClearBrowserCookiesIntention }
    assertTrue(clear.isAvailable(project, editor, psiFile))

    // Each visit acquires a token through the authorization page and waits for its token exchange;
    // the cookies are cleared just before the third visit.
    for (visit in 1..3) {
      if (visit == 3) clear.invoke(project, editor, psiFile)
      acquire.invoke(project, editor, psiFile)
      awaitTokenRequests(visit)
    }
    // The first visit has no cookie, the second sends back the session cookie the first one set,
    // and after clearing the third again has none.
    assertEquals(listOf("-", "session=s1", "-"), authorizeCookies)
  }
}
