/*
 * Contributes IDE-dependent dynamic variables through the provider extension point: the example
 * server address, two project-aware path variables limited to file paths, and auth.token and
 * auth.idToken functions that read stored credentials from the execution environment. Each auth
 * function takes one string authId. When the environment has no auth support or no suitable token
 * is stored, the function either throws InvalidVariableException (when invalidVariableAware is
 * set) or returns the expression rebuilt as text, such as {{$auth.token("id")}}, so it remains in
 * the output.
 */
package com.intellij.httpClient.http.request.dynamicVariables.ide

import com.intellij.httpClient.examples.server.HttpClientExampleServerManager
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.executor.util.unwrap
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableDescription
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariables
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariablesCollection
import com.intellij.httpClient.http.request.environment.auth.AuthConfiguration
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager
import com.intellij.project.stateStore

class HttpClientDynamicVariablesFromIdeProvider: HttpClientDynamicVariables.DynamicVariablesProvider {
  override fun HttpClientDynamicVariablesCollection.VariableBuilder.provideDynamicVariables() {
    computedAs(
      "exampleServer",
      HttpClientDynamicVariableValue.SimpleValue { HttpClientExampleServerManager.getExampleServerAddress() }
    )
    // onlyIn limits historyFolder to the IN_FILE_PATH position, and the absolute path is computed
    // per project on each read.
    computedAs(
      onlyIn("historyFolder", HttpClientDynamicVariableDescription.Position.IN_FILE_PATH),
      HttpClientDynamicVariableValue.ProjectAwareValue {
        HttpRequestHistoryManager.getDefaultDirectoryPath(it).toAbsolutePath().toString()
      }
    )
    computedAs(
      onlyIn("projectRoot", HttpClientDynamicVariableDescription.Position.IN_FILE_PATH),
      HttpClientDynamicVariableValue.ProjectAwareValue {
        // Takes two parents above the project file path, e.g. /work/app/x/f gives /work/app.
        it.stateStore.getProjectFilePath().parent.parent.toString()
      }
    )
    computedAs(
      "auth.token", HttpClientDynamicVariableValue.FunctionValue(
        HttpClientDynamicVariableValue.Parameter("authId", HttpClientDynamicVariableValue.ParameterType.STRING)
      ) { (authIdParam) ->
        val authId = (authIdParam as HttpClientDynamicVariableValue.ParameterValue.Str).value

        val environment = this.environment
        // Without an HttpAuthAwareEnvironment there is nowhere to look a token up, so the function
        // fails or echoes the expression.
        if (environment !is HttpAuthAwareEnvironment) {
          return@FunctionValue if (invalidVariableAware) {
            throw HttpRequestVariableSubstitutor.InvalidVariableException(
              RestClientBundle.message("http.client.no.authentication.in.environment.error")
            )
          }
          else {
            "{{\$auth.token(\"$authId\")}}"
          }
        }

        val auth = environment.getStoredAuth(authId)
        when (auth) {
          is HttpClientStoredAuthInfo.OAuth2 -> {
            // A config that is not AuthConfiguration.OAuth2 maps to null, so useIdToken is not
            // true and the access token is returned.
            val oauth2Config = environment.getConfig(authId).map { it as? AuthConfiguration.OAuth2 }.unwrap()
            if (oauth2Config?.config?.useIdToken == true) {
              // useIdToken with no stored id token fails or echoes the expression rather than
              // falling back to the access token.
              if (auth.idToken == null) {
                if (invalidVariableAware) {
                  throw HttpRequestVariableSubstitutor.InvalidVariableException(
                    RestClientBundle.message("http.client.no.stored.id.token.in.environment.error", authId)
                  )
                }
                else {
                  "{{\$auth.token(\"$authId\")}}"
                }
              }
              else {
                auth.idToken
              }
            }
            else {
              auth.token
            }
          }
          is HttpClientStoredAuthInfo.Mock -> {
            // A Mock auth returns its token regardless of any config.
            auth.token
          }
          // No auth is stored under this authId.
          null -> {
            if (invalidVariableAware) {
              throw HttpRequestVariableSubstitutor.InvalidVariableException(RestClientBundle.message("http.client.no.stored.token.in.environment.error", authId))
            }
            else {
              "{{\$auth.token(\"$authId\")}}"
            }
          }
        }
      }
    )
    // Unlike auth.token, this reads idToken for both OAuth2 and Mock without consulting any
    // config.
    computedAs(
      "auth.idToken", HttpClientDynamicVariableValue.FunctionValue(
        HttpClientDynamicVariableValue.Parameter("authId", HttpClientDynamicVariableValue.ParameterType.STRING)
      ) { (authIdParam) ->
        val authId = (authIdParam as HttpClientDynamicVariableValue.ParameterValue.Str).value

        val environment = this.environment
        if (environment !is HttpAuthAwareEnvironment) {
          return@FunctionValue if (invalidVariableAware) {
            throw HttpRequestVariableSubstitutor.InvalidVariableException(
              RestClientBundle.message("http.client.no.authentication.in.environment.error")
            )
          }
          else {
            "{{\$auth.idToken(\"$authId\")}}"
          }
        }

        // The elvis after this when covers both the null branch and a stored auth whose idToken is
        // null.
        when (val auth = environment.getStoredAuth(authId)) {
          is HttpClientStoredAuthInfo.OAuth2 -> {
            auth.idToken
          }
          is HttpClientStoredAuthInfo.Mock -> {
            auth.idToken
          }
          null -> {
            null
          }
        }
        ?: if (invalidVariableAware) {
          throw HttpRequestVariableSubstitutor.InvalidVariableException(
            RestClientBundle.message("http.client.no.stored.id.token.in.environment.simple.error", authId)
          )
        }
        else {
          "{{\$auth.idToken(\"$authId\")}}"
        }
      }
    )
  }
}
