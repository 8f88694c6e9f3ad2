package com.intellij.httpClient.http.request.dynamicVariables

/**
 * The dynamic variables that take the id of an auth configuration: `{{$auth.token("id")}}`, `{{$auth.idToken("id")}}`.
 */
object AuthDynamicVariables {
  @JvmField
  val AUTH_VARIABLES: Array<String> = arrayOf("auth.token", "auth.idToken")

  /**
   * Names are compared without the leading '$'. Null is never an auth variable.
   */
  @JvmStatic
  fun isAuthVariable(name: String?): Boolean = name in AUTH_VARIABLES
}
