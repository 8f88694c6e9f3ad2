/*
 * Runs requests whose URL gets a token from {{$auth.token(...)}} against an OAuth2 server on the
 * loopback interface, one test per grant type. Each test checks three things: what that server
 * received, which requests reached the base test server, and the masked auth log. The server's
 * handlers record every token request and authorization query into lists the tests read
 * afterwards. withAuth clears the token list and writes the environment file for a single run,
 * then deletes the file. The authorization endpoint first answers with a Basic challenge, then
 * redirects. The device grant answers "pending" once before it gives a token.
 */
package com.intellij.httpClient.http.request.authentication

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.httpClient.http.request.run.HttpRequestRunTestBase
import com.intellij.httpClient.http.request.run.console.single.HttpResponseConsoleView
import com.intellij.httpClient.waitUntil
import com.intellij.openapi.application.EDT
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * Requests that use `{{$auth.token("id")}}` run through the run configuration with an environment whose `Security.Auth`
 * section points at an OAuth2 server on the loopback interface, started here: token, device authorization and
 * authorization endpoints (the last redirects to the redirect URI, which the browser stand-in follows).
 */
class HttpClientOAuth2RunTest : HttpRequestRunTestBase() {
  /**
   * Set in startOAuthServer. oauthBase reads the bound port, so it works only after the server has
   * started.
   */
  private lateinit var oauth: HttpServer
  private val oauthBase get() = "http://127.0.0.1:${oauth.address.port}"
  /** The token requests: the Authorization header (or "-") and the form body. */
  private val tokenRequests = CopyOnWriteArrayList<String>()
  /**
   * One map per authorization query, with the Authorization header added under "login". It is
   * never cleared, so tests read only .last(), and the code grant checks its PKCE verifier against
   * that entry.
   */
  private val authorizeQueries = CopyOnWriteArrayList<Map<String, String>>()
  /**
   * Counts device-code polls on the token endpoint. The device test resets it before it runs.
   */
  private val devicePolls = AtomicInteger()

  @BeforeAll
  fun startOAuthServer() {
    // Port 0 lets the system pick a free port.
    oauth = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    oauth.createContext("/token") { exchange ->
      val body = exchange.requestBody.readBytes().decodeToString()
      // Recorded before the grant is handled, so refused requests appear too. '-' stands for a
      // request without an Authorization header, as when client credentials go in the body.
      tokenRequests += (exchange.requestHeaders.getFirst("Authorization") ?: "-") + " " + body
      val form = parse(body)
      when (form["grant_type"]) {
        "client_credentials" -> if (form["client_id"] == "bad") {
          answer(exchange, 401, """{"error": "invalid_client", "error_description": "Client authentication failed"}""")
        }
        else answer(exchange, 200, """{"access_token": "cc-token", "token_type": "Bearer", "expires_in": 3600}""")
        "password" -> answer(exchange, 200, """{"access_token": "pw-${form["username"]}", "expires_in": 0, "refresh_token": "r1"}""")
        "refresh_token" -> answer(exchange, 200, """{"access_token": "refreshed-${form["refresh_token"]}"}""")
        "authorization_code" -> {
          // S256 check: the challenge must equal the unpadded URL-safe Base64 of the verifier's
          // SHA-256. Without PKCE both sides are null, so null == null passes.
          val challenge = authorizeQueries.last()["code_challenge"]
          val verifier = form["code_verifier"]
          val verified = challenge == verifier?.let {
            Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(it.toByteArray()))
          }
          if (form["code"] == "the-code" && verified) answer(exchange, 200, """{"access_token": "code-token", "id_token": "code-id"}""")
          else answer(exchange, 400, """{"error": "invalid_grant"}""")
        }
        "urn:ietf:params:oauth:grant-type:device_code" -> if (devicePolls.incrementAndGet() < 2) {
          answer(exchange, 400, """{"error": "authorization_pending"}""")
        }
        else answer(exchange, 200, """{"access_token": "device-token"}""")
      }
    }
    oauth.createContext("/authorize") { exchange ->
      // The login page asks for Basic credentials first, which the browser stand-in asks the password prompt for.
      if (exchange.requestHeaders.getFirst("Authorization") == null) {
        exchange.responseHeaders.add("WWW-Authenticate", "Basic realm=\"login\"")
        return@createContext answer(exchange, 401, "")
      }
      val query = parse(exchange.requestURI.rawQuery) + ("login" to exchange.requestHeaders.getFirst("Authorization"))
      authorizeQueries += query
      // response_type=code redirects with the code and state in the query. Any other type gets a
      // token in the URL fragment.
      val location = if (query["response_type"] == "code") "${query["redirect_uri"]}?code=the-code&state=${query["state"]}"
      else "${query["redirect_uri"]}#access_token=implicit-token&token_type=Bearer&expires_in=60"
      exchange.responseHeaders.add("Location", location)
      answer(exchange, 302, "")
    }
    oauth.createContext("/device") { exchange ->
      answer(exchange, 200, """{"device_code": "dc", "user_code": "ABCD-1234", "verification_uri": "$oauthBase/verify", "expires_in": 60, "interval": 1}""")
    }
    oauth.createContext("/") { exchange -> answer(exchange, 200, "<html>page</html>") }
    oauth.start()
  }

  @AfterAll
  fun stopOAuthServer() {
    oauth.stop(0)
    // A single-request run ends before its request is added to the history; let that write finish before the
    // temporary project folder is deleted.
    Thread.sleep(500)
  }

  /**
   * Splits at '&', then each pair at its first '='. A pair without '=' maps to itself, since
   * substringAfter returns the whole string when the delimiter is missing. For duplicate keys the
   * last one wins.
   */
  private fun parse(text: String?): Map<String, String> = text.orEmpty().split('&').filter { it.isNotEmpty() }
    .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }

  private fun answer(exchange: HttpExchange, status: Int, body: String) {
    exchange.responseHeaders.add("Content-Type", "application/json")
    // For HttpServer, -1 means no body follows; 0 would ask for a chunked body of unknown length.
    exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.toByteArray().size.toLong())
    exchange.responseBody.use { it.write(body.toByteArray()) }
  }

  /** Runs [requests] in the environment `dev`, whose auth configuration [id] has [config] as its properties. */
  private fun runWithAuth(id: String, config: String, requests: String): String = withAuth(id, config) { run(requests, environment = "dev") }

  /**
   * Adds "Type": "OAuth2" unless the config names its own Type, as Mock does. For example, "Client
   * ID": "app" becomes "Type": "OAuth2", "Client ID": "app". The environment file is deleted even
   * when the run throws, so later tests do not see it.
   */
  private fun <T> withAuth(id: String, config: String, run: () -> T): T {
    tokenRequests.clear()
    val typed = if ("\"Type\"" in config) config else "\"Type\": \"OAuth2\", $config"
    File(dir, "http-client.env.json").writeText("""{"dev": {"Security": {"Auth": {"$id": {$typed}}}}}""")
    try {
      return run()
    }
    finally {
      File(dir, "http-client.env.json").delete()
    }
  }

  /**
   * The escaped \$ keeps $auth in the request text rather than letting Kotlin interpolate it.
   */
  private fun tokenRequest(id: String) = "GET $base/hello?token={{\$auth.token(\"$id\")}}"

  /**
   * What the auth-log tab of a single-request run shows once its entries are folded under their headings, and then
   * with the entries [headings] expanded, as a click on their fold does.
   */
  private fun shownAuthLog(console: HttpResponseConsoleView, vararg headings: String): Pair<String, String> {
    val log = console.authLogTabHolder.console
    val folding = log.editor.foldingModel
    // Waits up to 5000 ms, but only for the last heading's fold. The earlier headings are taken to
    // be there by then.
    waitUntil(5000) { folding.allFoldRegions.any { it.placeholderText == headings.last() } }
    // Reads the text and changes the folding on the EDT, before and after a single batch that
    // expands the chosen folds.
    return runBlocking(Dispatchers.EDT) {
      val folded = log.visibleText
      folding.runBatchFoldingOperation { folding.allFoldRegions.filter { it.placeholderText in headings }.forEach { it.isExpanded = true } }
      folded to log.visibleText
    }
  }

  @Test
  fun `client credentials with Basic client authentication, scope and a custom parameter, the token reused, secrets masked in the auth log, folded in a single request's tab`() {
    val text = runWithAuth("cc", """"Grant Type": "Client Credentials", "Token URL": "$oauthBase/token", "Client ID": "app",
      "Client Secret": "s3cret", "Scope": "read", "Custom Request Parameters": {"audience": "api"}""",
                           tokenRequest("cc") + "\n\n###\n" + tokenRequest("cc"))
    // Basic client authentication is the Base64 of app:s3cret. A single token request for the two
    // runs shows that the second run reused the token.
    val basic = "Basic " + Base64.getEncoder().encodeToString("app:s3cret".toByteArray())
    assertEquals(listOf("$basic grant_type=client_credentials&scope=read&audience=api"), tokenRequests)
    assertEquals(listOf("GET /hello?token=cc-token", "GET /hello?token=cc-token"), received)
    // The auth log in the console: the stages, and the request and response with their secrets masked.
    val log = text.substringBefore("HTTP/1.1 200 OK")
    assertContains(log, "Retrieving a token")
    // The log decodes the Basic header and replaces the secret with its property name between **.
    // Neither the secret nor the token appears anywhere in it.
    assertContains(log, "POST $oauthBase/token\nAuthorization: Basic app **Client Secret**")
    assertContains(log, "grant_type=client_credentials&scope=read&audience=api")
    assertContains(log, "Response received, status 200\n{\"access_token\": \"**access_token**\"")
    assertFalse("s3cret" in log || "cc-token" in log)
    // The log after the first response belongs to the second request, which used the stored token.
    assertContains(text.substringAfter("Response code: 200"), "Using the stored token")

    // A single request: its tab folds each entry under its heading, and a secret, in whatever form, to its name.
    val console = withAuth("body", """"Grant Type": "Client Credentials", "Token URL": "$oauthBase/token", "Client ID": "app",
      "Client Secret": "s3 cret!", "Client Credentials": "in body"""") { runConsole(tokenRequest("body"), environment = "dev") }
    // The credentials go in the body, so no header is sent and the entry starts with '-'. "s3
    // cret!" is form-encoded as s3+cret%21.
    assertEquals(listOf("- client_id=app&client_secret=s3+cret%21&grant_type=client_credentials"), tokenRequests)
    val (folded, expanded) = shownAuthLog(console as HttpResponseConsoleView, "Request sent", "Response received")
    assertContains(folded, "Retrieving a token\n\nRequest sent\n\nResponse received\n\n")
    // In the tab, a masked value shows its bare name, without the ** used in the run text.
    assertContains(expanded, "client_id=app&client_secret=Client Secret&grant_type=client_credentials")
    assertContains(expanded, "Response received, status 200\n{\"access_token\": \"access_token\"")
    // Checking for "s3" catches the secret both raw and form-encoded.
    assertFalse("s3" in expanded || "cc-token" in expanded)
  }

  @Test
  fun `password grant sends the user's credentials and the client's in the body, an expired token is refreshed`() {
    val text = runWithAuth("pw", """"Grant Type": "Password", "Token URL": "$oauthBase/token", "Client ID": "app", "Client Secret": "s3cret",
      "Client Credentials": "in body", "Username": "alice", "Password": "pa55 w0rd!"""", tokenRequest("pw") + "\n\n###\n" + tokenRequest("pw"))
    // The password grant's token has expires_in 0, so the second run refreshes it with r1 instead
    // of asking for the password again.
    assertEquals(listOf("- client_id=app&client_secret=s3cret&grant_type=password&username=alice&password=pa55+w0rd%21",
                        "- client_id=app&client_secret=s3cret&grant_type=refresh_token&refresh_token=r1"), tokenRequests)
    assertEquals(listOf("GET /hello?token=pw-alice", "GET /hello?token=refreshed-r1"), received)
    // The password is masked in the form-encoded body it is sent in.
    assertContains(text, "client_secret=**Client Secret**&grant_type=password&username=alice&password=**Password**")
    assertContains(text, "grant_type=refresh_token&refresh_token=**refresh_token**")
    assertFalse("pa55" in text)
  }

  @Test
  fun `authorization code, the code from the redirect is exchanged, with and without PKCE`() {
    val config = """"Grant Type": "Authorization Code", "Auth URL": "$oauthBase/authorize", "Token URL": "$oauthBase/token",
      "Redirect URL": "$oauthBase/callback", "Client ID": "app", "State": "xyz""""
    // The second request uses no auth variable, so exactly one token request is expected. The
    // first request also reads the ID token.
    val text = runWithAuth("code", "$config, \"PKCE\": true", tokenRequest("code") + "&id={{\$auth.idToken(\"code\")}}\n\n###\nGET $base/hello")
    assertEquals("S256", authorizeQueries.last()["code_challenge_method"])
    // The password prompt's stand-in answers OK with an empty name and password.
    assertEquals("Basic " + Base64.getEncoder().encodeToString(":".toByteArray()), authorizeQueries.last()["login"])
    assertEquals("xyz", authorizeQueries.last()["state"])
    assertTrue(tokenRequests.single().startsWith("- client_id=app&grant_type=authorization_code&code=the-code&redirect_uri="))
    assertEquals(listOf("GET /hello?token=code-token&id=code-id", "GET /hello"), received)
    // The code, from the redirect on, and the verifier are masked wherever they show, the token request included.
    val verifier = parse(tokenRequests.single().substringAfter(' '))["code_verifier"]!!
    assertContains(text, "Redirect handled\nURL: $oauthBase/callback?code=**code**&state=xyz")
    assertContains(text, "&code=**code**&")
    assertContains(text, "code_verifier=**Code Verifier**")
    assertFalse("the-code" in text || verifier in text || verifier.replace("~", "%7E") in text)

    // Without PKCE, neither a challenge nor a verifier is sent. "Use ID Token" makes $auth.token
    // give code-id.
    runWithAuth("code", "$config, \"Use ID Token\": true", tokenRequest("code"))
    assertFalse("code_challenge" in authorizeQueries.last())
    assertFalse("code_verifier" in tokenRequests.single())
    assertEquals(listOf("GET /hello?token=code-id"), received)
  }

  @Test
  fun `implicit grant takes the token from the fragment of the redirect, a single request shows the log in its tab`() {
    val console = withAuth("imp", """"Grant Type": "Implicit", "Auth URL": "$oauthBase/authorize", "Redirect URL": "$oauthBase/callback",
      "Client ID": "app", "Scope": "read"""") { runConsole(tokenRequest("imp"), environment = "dev") } as HttpResponseConsoleView
    // The implicit grant asks for response_type=token, so the token comes back in the fragment.
    assertEquals("token", authorizeQueries.last()["response_type"])
    assertEquals(listOf("GET /hello?token=implicit-token"), received)
    // A single request's response console only points to the auth-log tab.
    assertContains((console.delegate as ConsoleViewImpl).text, "The authorization log is in its tab.")
    val (folded, expanded) = shownAuthLog(console, "Opening page", "Redirect handled")
    assertContains(folded, "Opening page\n\nRedirect handled\n\n")
    assertContains(expanded, "Opening page\nURL: $oauthBase/authorize?response_type=token&client_id=app")
    assertContains(expanded, "Redirect handled\nURL: $oauthBase/callback#access_token=access_token&token_type=Bearer")
    assertFalse("implicit-token" in expanded)
  }

  @Test
  fun `device authorization polls the token endpoint until the user has entered the code`() {
    // Reset because the counter outlives each test. One pending answer plus one token answer means
    // exactly 2 polls.
    devicePolls.set(0)
    val text = runWithAuth("dev", """"Grant Type": "Device Authorization", "Device Auth URL": "$oauthBase/device",
      "Token URL": "$oauthBase/token", "Client ID": "tv", "Scope": "read"""", tokenRequest("dev") + "\n\n###\nGET $base/hello")
    assertEquals(2, devicePolls.get())
    // The user code and verification URL come from the /device answer.
    assertContains(text, "Enter the code ABCD-1234 at $oauthBase/verify")
    assertContains(text, "device_code=**device_code**")
    assertEquals(listOf("GET /hello?token=device-token", "GET /hello"), received)
  }

  @Test
  fun `a Mock configuration gives its fixed tokens without asking a server`() {
    // Mock names its own Type, so withAuth adds none, and the tokens come straight from the
    // config.
    runWithAuth("m", """"Type": "Mock", "Token": "mock-token", "ID Token": "mock-id"""", tokenRequest("m") + "&id={{\$auth.idToken(\"m\")}}")
    assertEquals(listOf("GET /hello?token=mock-token&id=mock-id"), received)
    assertEquals(emptyList(), tokenRequests)
  }

  @Test
  fun `an error answer, an unknown id and a missing field fail only their request`() {
    // client_id "bad" gets a 401 with invalid_client, and "other" has no config in the
    // environment. The third request needs no token and is the only one received.
    val text = runWithAuth("bad", """"Grant Type": "Client Credentials", "Token URL": "$oauthBase/token", "Client ID": "bad"""",
                           tokenRequest("bad") + "\n\n###\n" + tokenRequest("other") + "\n\n###\nGET $base/hello")
    assertContains(text, "Authorization failed\nClient authentication failed")
    assertContains(text, "Authorization failed\nProperty 'other' is missing")
    assertEquals(listOf("GET /hello"), received)

    // Without a Token URL the run fails before any request is sent, so nothing is received.
    val missing = runWithAuth("cc", """"Grant Type": "Client Credentials", "Client ID": "app"""", tokenRequest("cc"))
    assertContains(missing, "Authorization failed\nProperty 'Token URL' is missing")
    assertEquals(emptyList(), received)
  }
}
