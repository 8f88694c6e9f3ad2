package com.intellij.httpClient.http.request.substitution

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutionKey
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.HttpVariableNameInfo
import com.intellij.httpClient.http.request.isDynamicVariable
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.variables.HttpFileVariablesProvider
import com.intellij.httpClient.http.request.variables.HttpListVariableSubstitutionInfo
import com.intellij.httpClient.http.request.variables.HttpSingleVariableSubstitutionInfo
import com.intellij.httpClient.http.request.variables.HttpVariableJsonProvider
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

internal val substitutionFactoryLog = Logger.getInstance(HttpRequestVariableSubstitutorFactoryImpl::class.java)

fun emptyRootSubstitutor() = HttpRequestVariableRootSubstitutor(
  HttpEnvironmentContextProvider(listOf<HttpVariableJsonProvider>(), false, HttpRequestEnvironment.empty(), false)
)

fun createRootSubstitutor(project: Project, environment: HttpRequestEnvironment, file: PsiFile): HttpRequestVariableRootSubstitutor =
  createRootSubstitutor(environment, project, file)

internal fun createRootSubstitutor(
  environment: HttpRequestEnvironment,
  project: Project?,
  file: PsiFile?,
  ignoreDynamicVariables: Boolean = false,
  validateVariables: Boolean = false
): HttpRequestVariableRootSubstitutor {
  // Only HttpRequestPsiFile sources contribute file variables; any other file, or null, yields the
  // empty provider.
  val httpFileVariablesProvider =
    if (file is HttpRequestPsiFile) HttpFileVariablesProvider.FileBased(file)
    else HttpFileVariablesProvider.Empty
  val globalContext = project?.let { HttpRequestGlobalContext.getInstance(it) } ?: HttpRequestGlobalContext()
  // Provider order is environment, global context, then file variables; a null project gets a
  // fresh global context instead of the project instance.
  val providers = listOf(environment, globalContext, httpFileVariablesProvider)

  val contextProvider = HttpEnvironmentContextProvider(providers, validateVariables, environment, ignoreDynamicVariables)

  return HttpRequestVariableRootSubstitutor(contextProvider)
}

/**
 * Resolves `{{name}}` as a JSON path into the variables of [contextProvider] and `{{$name}}` through its dynamic
 * variables. A JSON array gives its values joined by commas.
 */
open class HttpRequestVariableRootSubstitutor(val contextProvider: HttpEnvironmentContextProvider,
                                              private val invalidVariablesAware: Boolean = false) : HttpRequestVariableSubstitutor() {
  override fun getVariableValue(expression: String,
                                originalText: String,
                                project: Project?,
                                key: HttpRequestVariableSubstitutionKey?): String {
    val value = if (expression.isDynamicVariable) {
      contextProvider.dynamicVariableProvider.getDynamicVariableValue(expression, project, key)
    }
    else {
      when (val info = tryToFindVariableSubstitution(HttpVariableNameInfo(expression, 0), contextProvider.context)) {
        is HttpSingleVariableSubstitutionInfo -> info.variableValue
        is HttpListVariableSubstitutionInfo -> info.variableValues.joinToString(",")
        null -> null
      }
    }
    if (value != null) return value
    if (invalidVariablesAware) {
      throw InvalidVariableException(HttpClientExecutorBundle.message("http.client.unresolved.variable.error", expression))
    }
    return originalText
  }

  override fun invalidVariablesAware(invalidVariablesAware: Boolean): HttpRequestVariableSubstitutor =
    HttpRequestVariableRootSubstitutor(contextProvider, invalidVariablesAware)
}

/**
 * The substitutor of one run: it knows the environment the requests run in (for its SSL configuration).
 */
class HttpRequestVariableSessionSubstitutorImpl(contextProvider: HttpEnvironmentContextProvider, invalidVariablesAware: Boolean = true)
  : HttpRequestVariableCommonSubstitutorImpl(contextProvider, invalidVariablesAware) {
  fun getEnvironment(): HttpRequestEnvironment? = contextProvider.environment
}
