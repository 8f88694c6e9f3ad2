/*
 * Hands out root substitutors: one built over the project's default environment when there is one,
 * and otherwise an empty one.
 */
package com.intellij.httpClient.http.request.substitution

import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSubstitutorFactory
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class HttpRequestVariableSubstitutorFactoryImpl : HttpRequestVariableSubstitutorFactory {
  /**
   * If no default environment exists, or reading it fails validation, the result is the empty
   * substitutor; a failure is logged at debug level.
   */
  override fun getDefault(project: Project, contextFile: PsiFile): HttpRequestVariableRootSubstitutor {
    try {
      val env = HttpRequestEnvironment.getDefault(project, contextFile)
      if (env != null) {
        return createRootSubstitutor(env, project, contextFile)
      }
    }
    catch (e: HttpRequestValidationException) {
      substitutionFactoryLog.debug(e)
    }
    return empty()
  }

  override fun empty(): HttpRequestVariableRootSubstitutor {
    val env = HttpRequestEnvironment.empty()
    // With no project and no file, the providers are an empty environment, a new global context
    // and no file variables. Dynamic variables are switched off.
    return createRootSubstitutor(
      environment = env,
      project = null,
      file = null,
      ignoreDynamicVariables = true,
    )
  }

  /**
   * Builds the same substitutor as empty.
   */
  override fun withoutAnySubstitution(): HttpRequestVariableRootSubstitutor {
    val env = HttpRequestEnvironment.empty()
    return createRootSubstitutor(
      environment = env,
      project = null,
      file = null,
      ignoreDynamicVariables = true,
    )
  }
}
