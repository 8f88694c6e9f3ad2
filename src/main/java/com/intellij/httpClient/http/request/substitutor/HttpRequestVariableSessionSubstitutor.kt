package com.intellij.httpClient.http.request.substitutor

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutionKey
import com.intellij.httpClient.http.request.substitution.HttpEnvironmentContextProvider
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableRootSubstitutor
import com.intellij.openapi.project.Project

/**
 * The substitutor of one request run. The variables its pre-request script set with `request.variables.set`
 * (the session variables) come before all other variables.
 */
abstract class HttpRequestVariableSessionSubstitutor(contextProvider: HttpEnvironmentContextProvider, invalidVariablesAware: Boolean)
  : HttpRequestVariableRootSubstitutor(contextProvider, invalidVariablesAware) {
  @Volatile
  protected var sessionValues: Map<String, Any?> = emptyMap()

  fun setSessionVariables(variables: Map<String, Any?>) {
    sessionValues = variables
  }

  /** Looks up a session variable by name. */
  val sessionProvider: ((String) -> Any?)? get() = { sessionValues[it] }

  /** The 0-based index of this run when the request runs once per value of a list variable; null otherwise. */
  open fun iteration(): Int? = null

  /** The [number]th value of the run's template; null when the run has none. */
  open fun templateValue(number: Int): Any? = null

  override fun getVariableValue(expression: String, originalText: String, project: Project?, key: HttpRequestVariableSubstitutionKey?): String =
    sessionValues[expression]?.toString() ?: super.getVariableValue(expression, originalText, project, key)
}
