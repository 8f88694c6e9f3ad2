package com.intellij.httpClient.http.request.substitutor

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * Creates substitutors: over the default environment of a file, over nothing, or one that substitutes nothing.
 */
interface HttpRequestVariableSubstitutorFactory {
  fun getDefault(project: Project, contextFile: PsiFile): HttpRequestVariableSubstitutor

  fun empty(): HttpRequestVariableSubstitutor

  fun withoutAnySubstitution(): HttpRequestVariableSubstitutor

  companion object {
    /**
     * JvmStatic lets Java callers write HttpRequestVariableSubstitutorFactory.getInstance()
     * instead of going through Companion.
     */
    @JvmStatic
    fun getInstance(): HttpRequestVariableSubstitutorFactory =
      ApplicationManager.getApplication().getService(HttpRequestVariableSubstitutorFactory::class.java)
  }
}
