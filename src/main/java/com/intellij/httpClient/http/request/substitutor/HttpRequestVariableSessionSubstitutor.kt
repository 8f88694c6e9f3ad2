package com.intellij.httpClient.http.request.substitutor

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor

/**
 * The substitutor of one request run: the variables a pre-request script set, and, when the request runs once
 * per element of a list variable, which run this is.
 */
abstract class HttpRequestVariableSessionSubstitutor : HttpRequestVariableSubstitutor() {
  /** The value a pre-request script set for a name, or null. */
  abstract val sessionProvider: (String) -> Any?

  /** The 0-based index of this run among the runs over list variables; null when the request runs once. */
  abstract fun iteration(): Int?

  /** The value the list variable numbered [number] (in the order the request names them) has in this run. */
  abstract fun templateValue(number: Int): Any?
}
