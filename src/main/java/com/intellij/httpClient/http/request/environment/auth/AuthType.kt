package com.intellij.httpClient.http.request.environment.auth

/**
 * The `Type` of an auth configuration; the first name is the one to write.
 */
enum class AuthType(private vararg val typeNames: String) {
  OAUTH2("OAuth2"),
  MOCK("Mock");

  fun getTypeNames(): List<String> = typeNames.toList()

  companion object {
    // Matches any of the type names ignoring case, so "oauth2" gives OAUTH2; an unknown name gives
    // null.
    @JvmStatic
    fun getByName(name: String): AuthType? = entries.find { type -> type.typeNames.any { it.equals(name, ignoreCase = true) } }
  }
}
