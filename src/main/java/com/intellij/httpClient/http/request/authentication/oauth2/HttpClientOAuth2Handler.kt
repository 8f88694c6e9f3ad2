/*
 * Runs the OAuth2 flows for HTTP request auth configurations, with one LoggingScope per call that
 * gathers the flow's log entries and the secrets known so far. retrieveToken picks the flow for
 * the grant type, and refreshToken posts the stored refresh token. Both run inside runFlow, which
 * turns any failure except cancellation into an AuthFlowError result, so the gathered log comes
 * back in every case. Flows that need the user open a JCEF browser whose handlers post
 * BrowsingEvents into a channel, and a loop turns those events into a BrowsingResult. Final
 * answers from the token endpoint go through processTokenResponse, which registers returned tokens
 * as secrets before it logs the body.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.executeRequest
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.toError
import com.intellij.httpClient.executor.util.toSuccess
import com.intellij.httpClient.executor.util.whenError
import com.intellij.httpClient.http.request.authentication.AuthFlowError
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.authentication.ReferencedSecret
import com.intellij.httpClient.http.request.authentication.formUrlencodedBody
import com.intellij.httpClient.http.request.environment.auth.AuthProperties
import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo
import com.intellij.httpClient.http.request.environment.auth.oauth2.CodeChallengeMethod
import com.intellij.httpClient.http.request.environment.auth.oauth2.CustomParameter
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantType
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import com.intellij.httpClient.http.request.environment.auth.oauth2.PKCEParams
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.childScope
import com.intellij.ui.jcef.JBCefBrowser
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.cef.callback.CefAuthCallback
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefRequestHandler
import java.awt.BorderLayout
import java.awt.Component
import java.awt.GridLayout
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.atomic.AtomicReference
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JPasswordField
import javax.swing.JTextField

/**
 * The outcome of a flow: the stored token info on success, or an AuthFlowError otherwise.
 */
private typealias TokenResult = PartialResult.ConcreteResult<HttpClientStoredAuthInfo.OAuth2, AuthFlowError>

/**
 * Obtains OAuth2 tokens (RFC 6749) for the auth configurations of environment files: each grant type's flow, the
 * token refresh, and the embedded browser of the flows that need the user's consent. Each call answers its result
 * with the log of the flow, whose entries hide the flow's secrets.
 */
@Service(Service.Level.PROJECT)
class HttpClientOAuth2Handler(val project: Project) {
  suspend fun retrieveToken(config: OAuth2Config): Pair<TokenResult, List<AuthFlowLogEntry>> {
    // A fresh scope is seeded with the client secret and, for the password grant, the password.
    // These are known as secrets before any entry is logged.
    val loggingScope = LoggingScope(configSecrets(config))
    // The log is still returned when the flow fails, because runFlow turns every failure except
    // cancellation into an error result.
    val result = runFlow(loggingScope) {
      when (val grantType = config.grantType) {
        is GrantType.AuthorizationCode -> authorizationCodeFlow(loggingScope, config, grantType)
        is GrantType.Implicit -> implicitFlow(loggingScope, config, grantType)
        is GrantType.UsernamePassword -> processTokenResponse(loggingScope, coroutineScope {
          // The password and client credentials grants need no browser. One token request runs in
          // a child coroutine scope, and its answer goes straight to processTokenResponse with no
          // earlier refresh token to keep.
          HttpClientOAuth2HandlerPasswordAuthFlowLambdaInlinedAcquireTokenFromEndpointClosure26x1(loggingScope, grantType.tokenUrl, config, config, grantType, config)(this)
        }, null)
        is GrantType.ClientCredentials -> processTokenResponse(loggingScope, coroutineScope {
          HttpClientOAuth2HandlerClientCredentialsFlowInlinedAcquireTokenFromEndpointClosure(loggingScope, grantType.tokenUrl, config, config, config)(this)
        }, null)
        is GrantType.DeviceAuthorization -> deviceAuthorizationFlow(loggingScope, config, grantType)
      }
    }
    // The log is read only after the flow has ended, so it also holds the final error entry.
    return result to loggingScope.log
  }

  /** Gets a new access token with the refresh token of [storedAuth]; a new refresh token, if given, replaces it. */
  suspend fun refreshToken(config: OAuth2Config, storedAuth: HttpClientStoredAuthInfo.OAuth2): Pair<TokenResult, List<AuthFlowLogEntry>> {
    val loggingScope = LoggingScope(configSecrets(config))
    // The refresh token is handed to the token request, so it is registered as a secret before
    // anything is logged.
    loggingScope.addSecret(REFRESH_TOKEN, storedAuth.refreshToken)
    val result = runFlow(loggingScope) {
      // The implicit grant has no token URL to refresh at, so it returns an error from the lambda
      // without sending any request.
      val tokenUrl = when (val grantType = config.grantType) {
        is GrantType.AuthorizationCode -> grantType.tokenUrl
        is GrantType.UsernamePassword -> grantType.tokenUrl
        is GrantType.ClientCredentials -> grantType.tokenUrl
        is GrantType.DeviceAuthorization -> grantType.tokenUrl
        is GrantType.Implicit -> return@runFlow flowError(loggingScope, RestClientBundle.message("http.client.auth.refresh.no.token.url"))
      }
      // The old refresh token is passed on, so it stays in the new stored info when the server
      // answers without a new one.
      processTokenResponse(loggingScope, coroutineScope {
        HttpClientOAuth2HandlerRefreshTokenLambdaLambdaInlinedAcquireTokenFromEndpointClosure5x4x1(loggingScope, tokenUrl, config, config, storedAuth, config)(this)
      }, storedAuth.refreshToken)
    }
    return result to loggingScope.log
  }

  private suspend fun runFlow(loggingScope: LoggingScope, flow: suspend () -> TokenResult): TokenResult =
    try {
      flow()
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: UnsupportedResponseTypeException) {
      // A null MIME type shows as "null" in the message.
      flowError(loggingScope, RestClientBundle.message("http.client.auth.unsupported.response.type", e.mimeType.toString()))
    }
    catch (e: Exception) {
      // The full exception goes only to the debug log. The user sees its message, or its toString
      // when the message is null.
      LOG.debug("Authorization flow failed", e)
      flowError(loggingScope, e.message ?: e.toString())
    }

  private suspend fun authorizationCodeFlow(loggingScope: LoggingScope, config: OAuth2Config, grantType: GrantType.AuthorizationCode): TokenResult {
    // With PKCE on, a configured verifier is used, or else a new one is generated. Without PKCE
    // the verifier stays null and no challenge is sent.
    val codeVerifier = grantType.pkce?.let { it.codeVerifier ?: generateCodeVerifier() }
    // The verifier is handed to the token request below, so it is registered as a secret first.
    loggingScope.addSecret(AuthProperties.CODE_VERIFIER, codeVerifier)
    val authorizationUrl = authorizationUrl(grantType.authUrl, config, buildList {
      add("response_type" to "code")
      add("client_id" to config.clientId)
      grantType.redirectUrl?.let { add("redirect_uri" to it) }
      config.scope?.let { add("scope" to it) }
      grantType.state?.let { add("state" to it) }
      // With SHA_256 the challenge is sent with method "S256"; with PLAIN the verifier itself is
      // sent as "plain".
      if (grantType.pkce != null && codeVerifier != null) {
        add("code_challenge" to codeChallenge(grantType.pkce.codeChallengeMethod, codeVerifier))
        add("code_challenge_method" to if (grantType.pkce.codeChallengeMethod == CodeChallengeMethod.SHA_256) "S256" else "plain")
      }
    })
    // The code comes back in the redirect's query, hence "?". Of the four names, only "code" is
    // marked secret. Any browsing error returns at once through whenError.
    val parameters = browse(loggingScope, authorizationUrl, grantType.redirectUrl, "?",
                            mapOf("code" to true, "state" to false, ERROR to false, ERROR_DESCRIPTION to false))
      .whenError { return it }
    // State is checked only when one was configured. An answer without state then counts as a
    // mismatch, because null differs from the configured value.
    if (grantType.state != null && parameters["state"] != grantType.state) {
      return flowError(loggingScope, RestClientBundle.message("http.client.auth.state.mismatch"))
    }
    // A redirect that carries neither a code nor an error ends the flow here.
    val code = parameters["code"] ?: return flowError(loggingScope, RestClientBundle.message("http.client.auth.no.parameter", "code"))
    val response = coroutineScope {
      HttpClientOAuth2HandlerAuthorizationCodeFlowInlinedAcquireTokenFromEndpointClosure(loggingScope, grantType.tokenUrl, config, config, code, grantType, codeVerifier)(this)
    }
    return processTokenResponse(loggingScope, response, null)
  }

  private suspend fun implicitFlow(loggingScope: LoggingScope, config: OAuth2Config, grantType: GrantType.Implicit): TokenResult {
    val authorizationUrl = authorizationUrl(grantType.authUrl, config, buildList {
      // With useIdToken, the response type "token id_token" asks for both tokens in one redirect.
      add("response_type" to if (config.useIdToken) "token id_token" else "token")
      add("client_id" to config.clientId)
      grantType.redirectUrl?.let { add("redirect_uri" to it) }
      config.scope?.let { add("scope" to it) }
      // The nonce is sent twice, as nonce and as state.
      grantType.nonce?.let { add("state" to it); add("nonce" to it) }
    })
    // Implicit answers come in the URL fragment, hence "#". Both the access token and the ID token
    // are marked secret.
    val parameters = browse(loggingScope, authorizationUrl, grantType.redirectUrl, "#",
                            mapOf(ACCESS_TOKEN to true, ID_TOKEN to true, EXPIRES_IN to false, "token_type" to false, "state" to false,
                                  ERROR to false, ERROR_DESCRIPTION to false))
      .whenError { return it }
    val token = parameters[ACCESS_TOKEN] ?: return flowError(loggingScope, RestClientBundle.message("http.client.auth.no.parameter", ACCESS_TOKEN))
    // The implicit grant gives no refresh token. An expires_in that is not a whole number gives no
    // expiry time.
    return storedAuth(token, parameters[ID_TOKEN], null, parameters[EXPIRES_IN]?.toLongOrNull(), null).toSuccess()
  }

  /**
   * The device authorization grant (RFC 8628): the device authorization endpoint gives a user code, the browser opens
   * the page where the user enters it, and the token endpoint is polled until the user has done so. Polling starts
   * with the browser, or once the browser is closed when the configuration asks so.
   */
  private suspend fun deviceAuthorizationFlow(loggingScope: LoggingScope, config: OAuth2Config, grantType: GrantType.DeviceAuthorization): TokenResult {
    val response = coroutineScope {
      // The device authorization request gets its own child scope. The finally block cancels it
      // whether the request succeeded or threw, so nothing the request started outlives this
      // block.
      val responseScope = childScope("Handling HTTP response scope")
      try {
        val (request, response) = executeRequest(responseScope, HttpClientOAuth2HandlerDeviceAuthorizationFlowInlinedSendClientFormRequestClosure1x1(grantType.deviceAuthUrl, config, config))
        loggingScope.log(AuthFlowLogEntry.Request.RequestSent(request))
        // Only text bodies can be read. Any other body ends the flow with the unsupported-type
        // message in runFlow.
        val body = response.body as? CommonClientResponseBody.Text ?: throw UnsupportedResponseTypeException(response.contentType.mimeType)
        RawResponse(body, response.contentType.mimeType, response.statusLine.statusCode)
      }
      finally {
        responseScope.cancel()
      }
    }
    // A 2xx body that does not bind to DeviceAuthorizationResponse, for example one missing
    // device_code, gives null, and so does any non-2xx status.
    val device = if (response.status in 200..299) runCatching { MAPPER.readValue<DeviceAuthorizationResponse>(response.body.content) }.getOrNull() else null
    if (device == null) {
      // For an error status, processTokenResponse logs the answer and reads the OAuth2 error from
      // it. An unreadable 2xx answer is logged here, before the flow error.
      if (response.status !in 200..299) return processTokenResponse(loggingScope, response, null)
      loggingScope.log(AuthFlowLogEntry.Request.ResponseReceived(response.status, response.mimeType, response.body.content))
      return flowError(loggingScope, RestClientBundle.message("http.client.auth.unexpected.device.response"))
    }
    // Every poll sends the device code, so it becomes a secret before the answer that carries it
    // is logged.
    loggingScope.addSecret("device_code", device.deviceCode)
    loggingScope.log(AuthFlowLogEntry.Request.ResponseReceived(response.status, response.mimeType, response.body.content))
    loggingScope.log(AuthFlowLogEntry.Log.Stage(RestClientBundle.message("http.client.auth.log.device.user.code", device.userCode, device.verificationUri)))
    // openCompleteUri prefers the page that already holds the user code. If the server gave no
    // such page, the plain verification URI is used.
    val pageUrl = if (grantType.openCompleteUri) device.verificationUriComplete ?: device.verificationUri else device.verificationUri
    // This browsing only shows the page. It waits for no parameters, does not treat closing the
    // browser as an error, leaves redirects unhandled, and shows the user code under the page.
    val browse: suspend () -> Unit = {
      acquireParametersFromBrowser(loggingScope, pageUrl, null, "?", emptyMap(), false, false) {
        JLabel(RestClientBundle.message("http.client.auth.device.user.code", device.userCode))
      }
    }
    // In this mode browse() returns once the browser ends, since no parameter can complete it, and
    // polling starts only then.
    if (grantType.startPollingAfterBrowser) {
      browse()
      return pollForTokenResponse(loggingScope, grantType.tokenUrl, config, device)
    }
    // Otherwise the browser runs beside polling. It is cancelled in finally once polling returns
    // or throws, and that cancellation disposes the browser through the finally block of
    // acquireParametersFromBrowser.
    return coroutineScope {
      val browsing = launch { browse() }
      try {
        pollForTokenResponse(loggingScope, grantType.tokenUrl, config, device)
      }
      finally {
        browsing.cancel()
      }
    }
  }

  private suspend fun pollForTokenResponse(loggingScope: LoggingScope, tokenUrl: String, config: OAuth2Config, device: DeviceAuthorizationResponse): TokenResult {
    // Example: with expires_in 600, the deadline is 600,000 ms from now. With no interval given,
    // polls are 5,000 ms apart.
    val deadline = System.currentTimeMillis() + device.expiresIn * 1000
    var interval = (device.interval ?: 5) * 1000
    while (true) {
      val response = coroutineScope {
        HttpClientOAuth2HandlerPollForTokenResponseInvokeSuspendInlinedSendClientFormRequestClosure2x1(loggingScope, tokenUrl, config, device, config)(this)
      }
      // authorization_pending keeps polling. slow_down adds 5,000 ms to every later wait, so 5,000
      // becomes 10,000. Any other error, or a body that is no error at all, ends polling through
      // processTokenResponse, which yields the token or the error.
      when (parseErrorResponse(response)?.error) {
        "authorization_pending" -> Unit
        "slow_down" -> interval += 5000
        else -> return processTokenResponse(loggingScope, response, null)
      }
      // Pending answers skip processTokenResponse, so they are logged here.
      loggingScope.log(AuthFlowLogEntry.Request.ResponseReceived(response.status, response.mimeType, response.body.content))
      // The next poll must fit before the deadline. With 3,000 ms left and a 5,000 ms interval,
      // the flow fails as expired instead of waiting.
      if (System.currentTimeMillis() + interval > deadline) {
        return flowError(loggingScope, RestClientBundle.message("http.client.auth.device.code.expired"))
      }
      delay(interval)
    }
  }

  /** The parameters the browser got from the redirect, or the error that ended the browsing. */
  private suspend fun browse(loggingScope: LoggingScope, url: String, expectedRedirectUrl: String?, lookAtParametersAfter: String,
                             parametersDefinition: Map<String, Boolean>): PartialResult.ConcreteResult<Map<String, String>, AuthFlowError> {
    // Flows that wait for a redirect treat closing the browser as an error and handle redirects.
    // They show an empty panel under the page.
    return when (val result = acquireParametersFromBrowser(loggingScope, url, expectedRedirectUrl, lookAtParametersAfter, parametersDefinition, true, true) { JPanel() }) {
      is BrowsingResult.ParametersAcquired -> {
        // An error parameter wins over any others. The user sees its description when present, and
        // otherwise the error code itself.
        val error = result.parameters[ERROR] ?: return result.parameters.toSuccess()
        flowError(loggingScope, result.parameters[ERROR_DESCRIPTION] ?: error)
      }
      BrowsingResult.PageLoadingError -> flowError(loggingScope, RestClientBundle.message("http.client.auth.page.loading.failed"))
      BrowsingResult.BrowserCanceled -> flowError(loggingScope, RestClientBundle.message("http.client.auth.log.browser.closed.message"))
    }
  }

  /**
   * Opens [url] in the browser and follows its pages until a redirect carries some of [parametersDefinition] (names to
   * whether they are secret) after [lookAtParametersAfter], a page fails, or the user closes the browser.
   */
  private suspend fun acquireParametersFromBrowser(
    loggingScope: LoggingScope,
    url: String,
    expectedRedirectUrl: String?,
    lookAtParametersAfter: String,
    parametersDefinition: Map<String, Boolean>,
    considerClosingAsError: Boolean,
    handleRedirects: Boolean,
    bottomPanel: () -> Component,
  ): BrowsingResult {
    // The channel is unbounded, so the browser's handlers can post events without waiting and
    // without any being dropped.
    val browsingFlow = Channel<BrowsingEvent>(Channel.UNLIMITED)
    // The dialogs are created inside the browsing loop. These references let the cleanup in
    // finally reach them.
    val browserDialog = AtomicReference<DialogWrapper?>()
    val promptDialog = AtomicReference<PasswordDialog?>()
    val browser = JBCefBrowser()
    // One listener serves as both the request handler and the load handler of this browser, as
    // OAuth2CefBrowsingListener is both.
    val listener = HttpClientOAuth2HandlerCreateBrowsingListenerClosure(browsingFlow, expectedRedirectUrl, lookAtParametersAfter,
                                                                        parametersDefinition, loggingScope, handleRedirects)
    browser.jbCefClient.addRequestHandler(listener, browser.cefBrowser)
    browser.jbCefClient.addLoadHandler(listener, browser.cefBrowser)
    try {
      // Loading starts before the loop runs, and events from early pages wait in the channel.
      browser.loadURL(url)
      return coroutineScope {
        HttpClientOAuth2HandlerAcquireParametersFromBrowserClosure2(browsingFlow, browserDialog, loggingScope, considerClosingAsError,
                                                                    promptDialog, this@HttpClientOAuth2Handler, browser, bottomPanel)(this)
      }
    }
    finally {
      // Cleanup runs on the EDT, where Swing dialogs live, and under NonCancellable, so it still
      // runs when the flow was cancelled. Only after it are the browser disposed and the channel
      // closed.
      withContext(NonCancellable + Dispatchers.EDT, HttpClientOAuth2HandlerAcquireParametersFromBrowserClosure3x1(browserDialog, promptDialog))
      Disposer.dispose(browser)
      browsingFlow.close()
    }
  }

  private fun processTokenResponse(loggingScope: LoggingScope, response: RawResponse, previousRefreshToken: String?): TokenResult {
    val text = response.body.content
    // An error status is logged with its body. The result carries the server's OAuth2 error when
    // the body parses as one, and otherwise only the status.
    if (response.status !in 200..299) {
      loggingScope.log(AuthFlowLogEntry.Request.ResponseReceived(response.status, response.mimeType, text))
      val error = parseErrorResponse(response)
                  ?: return flowError(loggingScope, RestClientBundle.message("http.client.auth.unexpected.status", response.status))
      // This path logs the error's own entry and does not go through flowError.
      loggingScope.log(error.asLogEntry())
      return error.asOauth2Error().toError()
    }
    // An unreadable body gives a null tree. Every field then reads as absent, and the flow fails
    // on the missing access token.
    val json = runCatching { MAPPER.readTree(text) }.getOrNull()
    // Only scalar values count: JSON null, objects and arrays read as absent. Numbers come back as
    // text, so expires_in 3600 reads as "3600".
    fun field(name: String): String? = json?.get(name)?.takeIf { !it.isNull && !it.isContainerNode }?.asText()
    // Tokens are registered as secrets before the body that carries them is logged.
    listOf(ACCESS_TOKEN, REFRESH_TOKEN, ID_TOKEN).forEach { loggingScope.addSecret(it, field(it)) }
    loggingScope.log(AuthFlowLogEntry.Request.ResponseReceived(response.status, response.mimeType, text))
    val token = field(ACCESS_TOKEN) ?: return flowError(loggingScope, RestClientBundle.message("http.client.auth.no.parameter", ACCESS_TOKEN))
    // When the server issues no new refresh token, the previous one is kept. Only a refresh passes
    // one in; the other flows pass null.
    return storedAuth(token, field(ID_TOKEN), field(REFRESH_TOKEN) ?: previousRefreshToken, field(EXPIRES_IN)?.toLongOrNull(),
                      field("refresh_expires_in")?.toLongOrNull()).toSuccess()
  }

  // Any body that fails to parse as ErrorResponse gives null, including a successful token answer.
  private fun parseErrorResponse(response: RawResponse): ErrorResponse? =
    runCatching { MAPPER.readValue<ErrorResponse>(response.body.content) }.getOrNull()

  // The same text goes into the log and into the error.
  private fun flowError(loggingScope: LoggingScope, text: String): PartialResult.Error<AuthFlowError> {
    loggingScope.log(AuthFlowLogEntry.Log.Error(text))
    return AuthFlowError(text).toError()
  }

  /** Asks for the name and password a page of the browser needs for [host]. */
  inner class PasswordDialog(host: String, parent: JComponent?) : DialogWrapper(project) {
    private val usernameField = JTextField()
    private val passwordField = JPasswordField()
    val username: String get() = usernameField.text
    /**
     * The password is copied out of the field's char array on every read.
     */
    val password: String get() = String(passwordField.password)

    init {
      title = RestClientBundle.message("http.client.auth.password.dialog.title", host)
      // The fields above are initialized before this block runs, so the content that
      // DialogWrapper.init() builds from createCenterPanel can use them.
      init()
    }

    override fun createCenterPanel(): JComponent = JPanel(GridLayout(2, 2)).apply {
      add(JLabel(AuthProperties.USERNAME))
      add(usernameField)
      add(JLabel(AuthProperties.PASSWORD))
      add(passwordField)
    }
  }

  /** The window of the browser, with the flow's own panel (such as a user code) under the page. */
  inner class BrowserDialog(private val browserComponent: Component, private val bottomPanel: () -> Component?) : DialogWrapper(project) {
    init {
      title = RestClientBundle.message("http.client.auth.browser.dialog.title")
      init()
    }

    override fun createCenterPanel(): JComponent = JPanel(BorderLayout()).apply {
      add(browserComponent, BorderLayout.CENTER)
      // The bottom panel is built together with the dialog, and it may be absent.
      bottomPanel()?.let { add(it, BorderLayout.SOUTH) }
    }
  }

  /** What the browser and the dialogs tell the browsing loop. */
  sealed class BrowsingEvent {
    object StartLoading : BrowsingEvent()
    object EndLoading : BrowsingEvent()
    object PageLoaded : BrowsingEvent()
    object PageLoadingError : BrowsingEvent()
    object RequestShowingBrowser : BrowsingEvent()
    data class ParametersAcquired(val parameters: Map<String, String>) : BrowsingEvent()
    data class BrowserClosed(val isOk: Boolean) : BrowsingEvent()
    /**
     * A page asked for HTTP credentials for host. The callback is how the answer reaches the
     * browser.
     */
    data class AuthenticationPrompt(val host: String, val callback: CefAuthCallback) : BrowsingEvent()
    data class PasswordPromptClosed(val caused: AuthenticationPrompt, val credentialsIfOk: Credentials?) : BrowsingEvent()
  }

  sealed class BrowsingResult {
    class ParametersAcquired(val parameters: Map<String, String>) : BrowsingResult()
    object PageLoadingError : BrowsingResult()
    object BrowserCanceled : BrowsingResult()
  }

  data class Credentials(val username: String, val password: String)

  /** A text answer of an authorization server. */
  class RawResponse(val body: CommonClientResponseBody.Text, val mimeType: String?, val status: Int)

  class UnsupportedResponseTypeException(val mimeType: String?) : Exception("Unsupported response type: $mimeType")

  /** Told by the browser of its navigations, loads and requests for credentials. */
  interface OAuth2CefBrowsingListener : CefRequestHandler, CefLoadHandler

  companion object {
    @JvmField
    val LOG: Logger = logger<HttpClientOAuth2Handler>()

    /** How long pages may load before the browser window is shown. */
    const val BROWSER_APPEARING_DELAY_MS: Long = 3000

    /**
     * Parameter names of OAuth2 token and error answers, used both in redirects and in JSON
     * bodies.
     */
    private const val ACCESS_TOKEN = "access_token"
    private const val REFRESH_TOKEN = "refresh_token"
    private const val ID_TOKEN = "id_token"
    private const val EXPIRES_IN = "expires_in"
    private const val ERROR = "error"
    private const val ERROR_DESCRIPTION = "error_description"
    /**
     * One mapper with Jackson's Kotlin module, so data classes such as DeviceAuthorizationResponse
     * are bound through their constructors.
     */
    private val MAPPER = jacksonObjectMapper()

    @JvmStatic
    fun getInstance(project: Project): HttpClientOAuth2Handler = project.service()

    /**
     * Only the client secret and the password grant's password are known before a flow starts.
     * Tokens and codes are added as they appear.
     */
    private fun configSecrets(config: OAuth2Config): List<ReferencedSecret> = listOfNotNull(
      config.clientSecret?.let { ReferencedSecret(AuthProperties.CLIENT_SECRET, it) },
      (config.grantType as? GrantType.UsernamePassword)?.let { ReferencedSecret(AuthProperties.PASSWORD, it.password) },
    )

    /** [url] with [parameters] and the custom parameters meant for the authorization request added to its query. */
    private fun authorizationUrl(url: String, config: OAuth2Config, parameters: List<Pair<String, String>>): String {
      // Custom parameters whose usage satisfies AUTH are appended after the flow's own parameters,
      // in their configured order.
      val all = parameters + config.customParameters.filter { it.usage.satisfies(CustomParameter.Usage.AUTH) }.map { it.name to it.value }
      return url + (if ('?' in url) "&" else "?") + formUrlencodedBody(all)
    }

    private fun generateCodeVerifier(): String {
      val symbols = PKCEParams.codeVerifierSymbols.toList()
      val random = SecureRandom()
      // 64 characters, within the 43 to 128 that RFC 7636 allows, each drawn with SecureRandom
      // from the permitted symbols.
      return String(CharArray(64) { symbols[random.nextInt(symbols.size)] })
    }

    /** RFC 7636, 4.2: the verifier itself, or the unpadded base64url of its SHA-256. */
    private fun codeChallenge(method: CodeChallengeMethod, verifier: String): String = when (method) {
      CodeChallengeMethod.PLAIN -> verifier
      // The 32-byte SHA-256 digest becomes 43 base64url characters once the padding is dropped.
      CodeChallengeMethod.SHA_256 ->
        Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))
    }

    private fun storedAuth(token: String, idToken: String?, refreshToken: String?, expiresIn: Long?, refreshExpiresIn: Long?): HttpClientStoredAuthInfo.OAuth2 {
      val now = System.currentTimeMillis()
      // Lifetimes in seconds become absolute times in milliseconds: expires_in 3600 at time t
      // gives t + 3,600,000. A missing lifetime stays null.
      return HttpClientStoredAuthInfo.OAuth2(token, idToken, refreshToken, expiresIn?.let { now + it * 1000 }, refreshExpiresIn?.let { now + it * 1000 })
    }
  }
}
