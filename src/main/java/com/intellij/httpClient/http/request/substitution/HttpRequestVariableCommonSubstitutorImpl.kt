package com.intellij.httpClient.http.request.substitution

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor

/** A session substitutor over the variables of [context]: environment, globals and file variables. */
open class HttpRequestVariableCommonSubstitutorImpl(val context: HttpEnvironmentContextProvider, invalidVariablesAware: Boolean = true)
  : HttpRequestVariableSessionSubstitutor(context, invalidVariablesAware) {
  override fun invalidVariablesAware(invalidVariablesAware: Boolean): HttpRequestVariableSubstitutor =
    HttpRequestVariableCommonSubstitutorImpl(context, invalidVariablesAware).also { it.sessionValues = sessionValues }
}
