package com.intellij.httpClient.http.request.substitution

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutionKey
import com.intellij.openapi.project.Project

/**
 * Computes `{{$name(args)}}` dynamic variables; null when it knows no such variable.
 */
fun interface HttpDynamicVariableProvider {
  fun getDynamicVariableValue(expression: String, project: Project?, key: HttpRequestVariableSubstitutionKey?): String?
}

/**
 * A provider that knows no variables: every expression gives null.
 */
fun emptyHttpDynamicVariableProvider(): HttpDynamicVariableProvider = HttpDynamicVariableProvider { _, _, _ -> null }
