/*
 * Models two environment choices, a named environment from an environments descriptor or no
 * environment at all. Each choice builds a root variable substitutor for a given file and reports
 * the variable names it offers. Both choices include the global context's variables in that set.
 */
package com.intellij.httpClient.actions.copyPaste

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.substitution.createRootSubstitutor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

internal sealed class Environment {

  abstract val name: String

  abstract fun getSubstitutor(project: Project, context: PsiFile): HttpRequestVariableSubstitutor

  abstract fun getVariables(globalContext: HttpRequestGlobalContext): Set<String>

  data class FileEnvironment(
    private val environmentDescriptor: HttpClientEnvironmentsProvider.EnvironmentDescriptor
  ) : Environment() {

    override val name: String get() = environmentDescriptor.name

    override fun getVariables(globalContext: HttpRequestGlobalContext): Set<String> {
      // toMutableSet makes a new set, so adding global names leaves the descriptor's set
      // untouched; a name present in both sources appears once.
      val allVariables = environmentDescriptor.getVariables().toMutableSet()
      allVariables.addAll(globalContext.getAllVariables())
      return allVariables
    }

    override fun getSubstitutor(project: Project, context: PsiFile): HttpRequestVariableSubstitutor {
      // Looks up the environment again by its name rather than using the descriptor directly.
      val environment = HttpRequestEnvironment.create(project, name, context)
      return createRootSubstitutor(project, environment, context)
    }
  }

  object NoEnvironment : Environment() {

    /**
     * The display text comes from the resource bundle and is read anew on each access.
     */
    override val name: String get() = RestClientBundle.message("http.request.convert.to.curl.no.environment.option")

    override fun getSubstitutor(project: Project, context: PsiFile): HttpRequestVariableSubstitutor {
      // This is the same root-substitutor path as FileEnvironment, but with an empty environment
      // instead of a named one.
      val environment = HttpRequestEnvironment.empty()
      return createRootSubstitutor(project, environment, context)
    }

    override fun getVariables(globalContext: HttpRequestGlobalContext): Set<String> {
      // Only global-context names are offered, and duplicate names collapse into one entry.
      return globalContext.getAllVariables().toSet()
    }
  }
}
