package com.intellij.httpClient.http.request.substitution

import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.variables.HttpFileVariablesProvider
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
