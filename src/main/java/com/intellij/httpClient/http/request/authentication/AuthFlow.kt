/*
 * Prepares authentication for HTTP client requests by finding every auth id that auth dynamic
 * variables reference in a request's block and running an auth flow for each id.
 * prepareAuthForRequest reads the ids through getAllAuthIds under a read action, then calls
 * startAuthFlow once per id and merges the logs and errors. startAuthFlow loads the configuration
 * and stored auth for an id from the environment. For OAuth2 it reuses an unexpired token, tries a
 * refresh token, or retrieves a new token, and writes the outcome back to the environment. For
 * Mock it stores the configured tokens directly.
 */
package com.intellij.httpClient.http.request.authentication

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.toSuccess
import com.intellij.httpClient.executor.util.unwrap
import com.intellij.httpClient.executor.util.unwrapError
import com.intellij.httpClient.http.request.HttpRequestPsiFactory
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.authentication.oauth2.HttpClientOAuth2Handler
import com.intellij.httpClient.http.request.dynamicVariables.AuthDynamicVariables
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue
import com.intellij.httpClient.http.request.environment.auth.AuthConfiguration
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo
import com.intellij.httpClient.http.request.psi.HttpDynamicVariable
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.containers.sequenceOfNotNull

suspend fun prepareAuthForRequest(
  requestPointer: SmartPsiElementPointer<HttpRequest>,
  environment: HttpAuthAwareEnvironment,
): AuthPreparationResult? {
  // PSI is read under the read lock. If the pointer no longer resolves to a request, the list is
  // empty and the function returns null.
  val authIds = readAction {
    val request = requestPointer.element
    if (request == null) {
      return@readAction emptyList<String>()
    }

    getAllAuthIds(request)
  }

  // Null means the request references no auth. A result with an empty error list means flows ran
  // for every id without error.
  if (authIds.isEmpty()) {
    return null
  }

  val combinedLog = mutableListOf<AuthFlowLogEntry>()
  val errors = mutableListOf<AuthFlowError>()

  // Ids run one after another and are not deduplicated, so an id referenced twice is processed
  // twice.
  for (authId in authIds) {
    combinedLog += AuthFlowLogEntry.Log.Stage(RestClientBundle.message("http.client.auth.log.start.title", authId))
    // refresh = true lets stored tokens be reused or refreshed. isAutomatic = true makes the flow
    // respect the configuration's acquireAutomatically flag.
    val (result, log) = startAuthFlow(requestPointer.project, environment, authId, refresh = true, isAutomatic = true)
    combinedLog += log
    // A failing id only adds its error. The loop continues, so later ids are still prepared.
    result.unwrapError()?.let { errors += it }
  }

  return AuthPreparationResult(errors, combinedLog)
}

@RequiresReadLock
private fun getAllAuthIds(request: HttpRequest): List<String> {
  // Traverses the whole enclosing HttpRequestBlock (strict parent search), not just the request,
  // and keeps only composite request elements.
  val traverser = SyntaxTraverser
    .psiTraverser(PsiTreeUtil.getParentOfType(request, HttpRequestBlock::class.java, true))
    .filter(HttpRequestCompositeElement::class.java)

  return traverser
    .asSequence()
    .flatMap { element ->
      when (element) {
        is HttpDynamicVariable -> {
          if (AuthDynamicVariables.isAuthVariable(element.name)) {
            // An id is taken only when the auth variable has exactly one argument. With zero or
            // several arguments, singleOrNull yields null and nothing is emitted.
            sequenceOfNotNull(element.dynamicVariableExpr?.dynamicVariableArgs?.dynamicVariableArgList?.singleOrNull()?.value)
          }
          else {
            emptySequence()
          }
        }
        is HttpMessageBody -> {
          // A message body holds variables as plain text, so names are located by text ranges and
          // each one is re-parsed into a dynamic-variable element through the factory.
          val messageBody = element.text
          val variableNameRanges = HttpRequestPsiUtils.collectVariablesRangesInMessageBody(messageBody)
          variableNameRanges.asSequence()
            .mapNotNull { HttpRequestPsiUtils.getDynamicVariableNameRange(messageBody, it)?.substring(messageBody) }
            .mapNotNull { HttpRequestPsiFactory.createDynamicVariable(request.project, it) }
            .mapNotNull {
              if (AuthDynamicVariables.isAuthVariable(it.name)) {
                return@mapNotNull it.dynamicVariableExpr?.dynamicVariableArgs?.dynamicVariableArgList?.singleOrNull()?.value
              }
              else {
                return@mapNotNull null
              }
            }
        }
        else -> {
          emptySequence()
        }
      }
    }
    .mapNotNull { (it as? HttpClientDynamicVariableValue.ParameterValue.Str)?.value }
    .toList()
}

/**
 * Two modes: first create/re-create authentication. In this mode, if a refresh token is available, it is going to be used to grab new
 * authentication instead of asking the user, if that would fail - user would be asked.
 * The second mode is basically the same, but it expect the user and wouldn't try to use the refresh token. Basically, it is equal to asking
 * the user for new authentication.
 */
@Suppress("KotlinConstantConditions")
suspend fun startAuthFlow(
  project: Project,
  environment: HttpAuthAwareEnvironment,
  id: String,
  refresh: Boolean = true,
  isAutomatic: Boolean = false,
): Pair<PartialResult.ConcreteResult<Unit, AuthFlowError>, List<AuthFlowLogEntry>> {
  // The stored auth is fetched only when the configuration loads successfully. A configuration
  // error is wrapped into AuthFlowError.
  val configAndAuthInfo = readAction {
    environment.getConfig(id).map {
      it to environment.getStoredAuth(id)
    }
  }.mapError {
    AuthFlowError(it)
  }

  // A configuration failure is reported as a usage event with UNDEFINED type and returned with a
  // single error log entry.
  if (configAndAuthInfo is PartialResult.Error) {
    HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(
      project,
      HttpClientExecutionUsageCollector.OAuth2ExecutionTypes.UNDEFINED,
      HttpClientExecutionUsageCollector.OAuth2ExecutionStatus.CONFIGURATION_FAILED
    )
    return configAndAuthInfo to listOf(AuthFlowLogEntry.Log.Error(configAndAuthInfo.error.description))
  }

  // The Error case has already returned, so unwrap yields the configuration and stored-info pair
  // here.
  val (authConfiguration, currentStoredAuthInfo) = configAndAuthInfo.unwrap()!!

  when (authConfiguration) {
    is AuthConfiguration.OAuth2 -> {
      val log = mutableListOf<AuthFlowLogEntry>()
      val oauth2Handler = HttpClientOAuth2Handler.getInstance(project)

      // Stored OAuth2 info is consulted only in refresh mode. With refresh = false the code goes
      // straight to a fresh retrieval below.
      if (refresh && currentStoredAuthInfo is HttpClientStoredAuthInfo.OAuth2) {
        // the access token hasn't yet expired - reusing freshly retrieved access token
        if (!currentStoredAuthInfo.isExpired) {
          log += AuthFlowLogEntry.Log.Stage(RestClientBundle.message("http.client.auth.log.reusing.existing.title"))
          HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(
            project,
            HttpClientExecutionUsageCollector.OAuth2ExecutionTypes.USE_EXISTING,
            HttpClientExecutionUsageCollector.OAuth2ExecutionStatus.SUCCESS
          )
          return Unit.toSuccess() to log
        }

        // it is a normal flow to refresh access token, but plugin settings disable automatic token acquiring
        if (!authConfiguration.acquireAutomatically && isAutomatic) {
          return Unit.toSuccess() to listOf(AuthFlowLogEntry.Log.Error(RestClientBundle.message("http.client.auth.refresh.disabled")))
        }

        // the access token has expired time ago, but we have a refresh token.
        // For simplicity, we consider refresh token can also be expired.
        if (!currentStoredAuthInfo.isRefreshExpired) {
          if (currentStoredAuthInfo.refreshToken != null) {
            log += AuthFlowLogEntry.Log.Stage(RestClientBundle.message("http.client.auth.log.refresh.title"))
            // The stored auth is deleted before refreshing. If the refresh fails, nothing stale
            // remains stored and the code proceeds to retrieve a new token.
            readAction { environment.deleteAuth(id) }
            val (refreshTokenInfo, refreshLog) = oauth2Handler.refreshToken(authConfiguration.config, currentStoredAuthInfo)
            log += refreshLog
            // unwrap gives null when the refresh failed, in which case the flow falls through to
            // retrieval.
            val newStoredAuthInfo = refreshTokenInfo.unwrap()
            if (newStoredAuthInfo != null) {
              readAction { environment.storeAuth(id, newStoredAuthInfo) }
              HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(
                project,
                HttpClientExecutionUsageCollector.OAuth2ExecutionTypes.REFRESH,
                HttpClientExecutionUsageCollector.OAuth2ExecutionStatus.SUCCESS
              )
              return Unit.toSuccess() to log
            }
          }
        }
      }

      // we don't have an access token or refresh token
      // it is a normal flow to get new oauth2 access, but plugin settings disables automatic retrieving. User can make it manually
      if (!authConfiguration.acquireAutomatically && isAutomatic) {
        return Unit.toSuccess() to listOf(AuthFlowLogEntry.Log.Error(RestClientBundle.message("http.client.auth.automatic.retrieving.disabled")))
      }

      log += AuthFlowLogEntry.Log.Stage(RestClientBundle.message("http.client.auth.log.retrieving.title"))
      val (result, newLog) = oauth2Handler.retrieveToken(authConfiguration.config)
      log += newLog

      // Only a successful retrieval is stored. An error is returned together with the log gathered
      // so far.
      when (result) {
        is PartialResult.Success -> readAction { environment.storeAuth(id, result.result) }
        is PartialResult.Error -> return result to log
      }

      return PartialResult.Success(Unit) to log
    }
    is AuthConfiguration.Mock -> {
      // Mock configurations never contact the OAuth2 handler. The configured token and id token
      // are stored as-is, replacing any previous auth for the id.
      readAction { environment.storeAuth(id, HttpClientStoredAuthInfo.Mock(authConfiguration.config.token, authConfiguration.config.idToken)) }
      return Unit.toSuccess() to listOf(AuthFlowLogEntry.Log.Stage(RestClientBundle.message("http.client.auth.log.mock.token.title")))
    }
  }
}
