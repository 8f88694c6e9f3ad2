package com.intellij.httpClient.http.request.environment.auth.oauth2

/**
 * How an OAuth2 token is obtained, with what each way needs.
 */
sealed class GrantType(val name: GrantTypeName) {
  /**
   * redirectUrl, state and pkce may be absent; authUrl and tokenUrl are always required.
   */
  class AuthorizationCode(val redirectUrl: String?, val authUrl: String, val tokenUrl: String, val state: String?, val pkce: PKCEParams?)
    : GrantType(GrantTypeName.AUTHORIZATION_CODE)

  class Implicit(val authUrl: String, val redirectUrl: String?, val nonce: String?) : GrantType(GrantTypeName.IMPLICIT)

  class UsernamePassword(val username: String, val password: String, val tokenUrl: String) : GrantType(GrantTypeName.USERNAME_PASSWORD)

  class ClientCredentials(val tokenUrl: String) : GrantType(GrantTypeName.CLIENT_CREDENTIALS)

  class DeviceAuthorization(val deviceAuthUrl: String, val tokenUrl: String, val startPollingAfterBrowser: Boolean, val openCompleteUri: Boolean)
    : GrantType(GrantTypeName.DEVICE_AUTHORIZATION)
}

/** The `Grant Type` names an environment file may give; matched ignoring case. */
enum class GrantTypeName(val presentableName: String) {
  /**
   * presentableName is also the spelling accepted from the file; USERNAME_PASSWORD is written
   * "Password", not "Username Password".
   */
  AUTHORIZATION_CODE("Authorization Code"),
  IMPLICIT("Implicit"),
  USERNAME_PASSWORD("Password"),
  CLIENT_CREDENTIALS("Client Credentials"),
  DEVICE_AUTHORIZATION("Device Authorization");

  companion object {
    /**
     * Compared ignoring case: "client credentials" gives CLIENT_CREDENTIALS; an unknown name gives
     * null.
     */
    @JvmStatic
    fun fromName(name: String): GrantTypeName? = entries.find { it.presentableName.equals(name, ignoreCase = true) }
  }
}

/** How the client proves itself to the token endpoint: a Basic header, fields in the body, or not at all. */
enum class ClientAuthentication(val presentableName: String) {
  BASIC("Basic"),
  IN_BODY("In body"),
  NONE("None");

  companion object {
    @JvmStatic
    fun fromName(name: String): ClientAuthentication? = entries.find { it.presentableName.equals(name, ignoreCase = true) }
  }
}

/**
 * Method of the PKCE code challenge; fromName accepts "sha-256" as well as "SHA-256".
 */
enum class CodeChallengeMethod(val presentableName: String) {
  PLAIN("Plain"),
  SHA_256("SHA-256");

  companion object {
    @JvmStatic
    fun fromName(name: String): CodeChallengeMethod? = entries.find { it.presentableName.equals(name, ignoreCase = true) }
  }
}

/** PKCE of the authorization code grant; without a given verifier one is generated. */
data class PKCEParams(val codeChallengeMethod: CodeChallengeMethod, val codeVerifier: String?) {
  companion object {
    /** RFC 7636: 43 to 128 characters of the unreserved set. */
    val codeVerifierSizeRange: IntRange = 43..128
    /**
     * 66 characters: 26 upper-case letters, 26 lower-case letters, 10 digits, plus '-', '.', '_'
     * and '~'.
     */
    val codeVerifierSymbols: Set<Char> = (('A'..'Z') + ('a'..'z') + ('0'..'9') + listOf('-', '.', '_', '~')).toSet()
  }
}

/** An extra parameter sent with the authorization request, the token request, or both. */
data class CustomParameter(val name: String, val value: String, val usage: Usage) {
  enum class Usage(val presentableName: String) {
    AUTH("Auth Request"),
    TOKEN("Token Request"),
    BOTH("Everywhere");

    /**
     * BOTH satisfies either request, while AUTH satisfies only AUTH, so AUTH.satisfies(BOTH) is
     * false.
     */
    fun satisfies(usage: Usage): Boolean = this == BOTH || this == usage

    companion object {
      @JvmStatic
      fun forName(name: String): Usage? = entries.find { it.presentableName.equals(name, ignoreCase = true) }
    }
  }
}
