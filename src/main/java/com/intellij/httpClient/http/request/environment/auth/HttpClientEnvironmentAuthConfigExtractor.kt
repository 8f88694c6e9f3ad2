/*
 * Turns one named auth entry of an environment JSON object into an AuthConfiguration, or into an
 * error message tied to the PSI element at fault. Reading goes from the Security object to the
 * Auth object, then to the entry keyed by authId, then to its Type, and then into per-type
 * parsing. OAuth2 parsing covers the grant type, client authentication, custom parameters and
 * PKCE; Mock parsing covers tokens. Every step returns a PartialResult and leaves early through
 * whenError, so only the first problem found is reported. URL, credential, scope, state and token
 * strings pass through substituted(), which fills in environment variables and records in
 * isPrivateVariablesUsed whether a private one was used.
 */
package com.intellij.httpClient.http.request.environment.auth

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.flatMap
import com.intellij.httpClient.executor.util.nonNull
import com.intellij.httpClient.executor.util.nullSuccess
import com.intellij.httpClient.executor.util.toError
import com.intellij.httpClient.executor.util.toSuccess
import com.intellij.httpClient.executor.util.unwrap
import com.intellij.httpClient.executor.util.whenError
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.environment.auth.mock.MockAuthConfig
import com.intellij.httpClient.http.request.environment.auth.oauth2.ClientAuthentication
import com.intellij.httpClient.http.request.environment.auth.oauth2.CodeChallengeMethod
import com.intellij.httpClient.http.request.environment.auth.oauth2.CustomParameter
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantType
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantTypeName
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import com.intellij.httpClient.http.request.environment.auth.oauth2.PKCEParams
import com.intellij.httpClient.http.request.environment.impl.HttpRequestSyntheticAwareEnvironment
import com.intellij.httpClient.http.request.environment.json.ConfigurationProperty
import com.intellij.httpClient.http.request.environment.json.EnvironmentJsonObjectDataExtractor
import com.intellij.json.psi.JsonArray
import com.intellij.json.psi.JsonBooleanLiteral
import com.intellij.json.psi.JsonLiteral
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.json.psi.JsonValue
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import kotlin.jvm.JvmStatic

/**
 * Top-level key of the environment object; the Auth object sits inside it.
 */
internal const val SECURITY_PROPERTY = "Security"

internal const val AUTH_PROPERTY = "Auth"

/**
 * Each descriptor pairs a JSON key with the message used when its value is not one of the listed
 * PSI classes. get() yields null for an absent key, and callers turn that into an error with
 * nonNull only where the key is required.
 */
internal val SECURITY_OBJECT: ConfigurationProperty<JsonObject> =
  ConfigurationProperty(
    SECURITY_PROPERTY,
    RestClientBundle.message("http.client.security.must.be.object.error"),
    JsonObject::class,
  )

internal val AUTH_OBJECT: ConfigurationProperty<JsonObject> =
  ConfigurationProperty(
    AUTH_PROPERTY,
    RestClientBundle.message("http.client.auth.must.be.object.error"),
    JsonObject::class,
  )

internal val TYPE_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.TYPE,
    RestClientBundle.message("http.client.type.must.be.string.error"),
    JsonStringLiteral::class,
  )

internal val DEPRECATED_TYPE_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.DEPRECATED_TYPE,
    RestClientBundle.message("http.client.type.must.be.string.error"),
    JsonStringLiteral::class,
  )

internal val AUTH_URL_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.AUTH_URL,
    RestClientBundle.message("http.client.auth.property.must.be.string.error", AuthProperties.AUTH_URL),
    JsonStringLiteral::class,
  )

internal val TOKEN_URL_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.TOKEN_URL,
    RestClientBundle.message("http.client.auth.property.must.be.string.error", AuthProperties.TOKEN_URL),
    JsonStringLiteral::class,
  )

internal val REDIRECT_URL_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.REDIRECT_URL,
    RestClientBundle.message("http.client.auth.property.must.be.string.error", AuthProperties.REDIRECT_URL),
    JsonStringLiteral::class,
  )

internal val CLIENT_ID_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.CLIENT_ID,
    RestClientBundle.message("http.client.auth.property.must.be.string.error", AuthProperties.CLIENT_ID),
    JsonStringLiteral::class,
  )

internal val CLIENT_SECRET_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.CLIENT_SECRET,
    RestClientBundle.message("http.client.auth.property.must.be.string.error", AuthProperties.CLIENT_SECRET),
    JsonStringLiteral::class,
  )

internal val SCOPE_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.SCOPE,
    RestClientBundle.message("http.client.auth.property.must.be.string.error", AuthProperties.SCOPE),
    JsonStringLiteral::class,
  )

internal val GRANT_TYPE_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.GRANT_TYPE,
    RestClientBundle.message("http.client.auth.property.must.be.string.error", AuthProperties.GRANT_TYPE),
    JsonStringLiteral::class,
  )

internal val STATE_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.STATE,
    RestClientBundle.message("http.client.auth.property.must.be.string.error", AuthProperties.STATE),
    JsonStringLiteral::class,
  )

/**
 * The key is written inline rather than taken from AuthProperties. The value may be a string
 * naming a ClientAuthentication mode or a boolean; parseClientAuthentication handles both shapes.
 */
internal val CLIENT_CREDENTIALS_FIELD: ConfigurationProperty<JsonLiteral> =
  ConfigurationProperty(
    "Client Credentials",
    RestClientBundle.message("http.client.auth.client.credentials.must.be.string.boolean.error"),
    JsonStringLiteral::class,
    JsonBooleanLiteral::class,
  )

internal val USERNAME_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.USERNAME,
    RestClientBundle.message("http.client.auth.property.must.be.string.error", AuthProperties.USERNAME),
    JsonStringLiteral::class,
  )

internal val PASSWORD_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.PASSWORD,
    RestClientBundle.message("http.client.auth.property.must.be.string.error", AuthProperties.PASSWORD),
    JsonStringLiteral::class,
  )

internal val ACQUIRE_AUTOMATICALLY: ConfigurationProperty<JsonBooleanLiteral> =
  ConfigurationProperty(
    AuthProperties.ACQUIRE_AUTOMATICALLY,
    RestClientBundle.message("http.client.auth.acquire.automatically.must.be.boolean.error"),
    JsonBooleanLiteral::class,
  )

/**
 * Accepts true/false as a shorthand or an object with its own fields; parsePKCEParameters branches
 * on which one was given.
 */
internal val PKCE_FIELD: ConfigurationProperty<JsonValue> =
  ConfigurationProperty(
    AuthProperties.PKCE,
    RestClientBundle.message("http.client.auth.pkce.must.be.object.boolean.error"),
    JsonBooleanLiteral::class,
    JsonObject::class,
  )

internal val CODE_CHALLENGE_METHOD_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.CODE_CHALLENGE_METHOD,
    RestClientBundle.message("http.client.auth.property.must.be.string.error", AuthProperties.CODE_CHALLENGE_METHOD),
    JsonStringLiteral::class,
  )

internal val CODE_VERIFIER_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.CODE_VERIFIER,
    RestClientBundle.message("http.client.auth.property.must.be.string.error", AuthProperties.CODE_VERIFIER),
    JsonStringLiteral::class,
  )

internal val DEVICE_AUTH_URL_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.DEVICE_AUTH_URL,
    RestClientBundle.message("http.client.auth.property.must.be.string.error", AuthProperties.DEVICE_AUTH_URL),
    JsonStringLiteral::class,
  )

internal val OPEN_COMPLETE_URI_FIELD: ConfigurationProperty<JsonBooleanLiteral> =
  ConfigurationProperty(
    AuthProperties.OPEN_COMPLETE_URI,
    RestClientBundle.message("http.client.auth.property.must.be.boolean.error", AuthProperties.OPEN_COMPLETE_URI),
    JsonBooleanLiteral::class,
  )

internal val START_POLLING_AFTER_BROWSER_FIELD: ConfigurationProperty<JsonBooleanLiteral> =
  ConfigurationProperty(
    AuthProperties.START_POLLING_AFTER_BROWSER,
    RestClientBundle.message("http.client.auth.property.must.be.boolean.error", AuthProperties.START_POLLING_AFTER_BROWSER),
    JsonBooleanLiteral::class,
  )

internal val USE_ID_TOKEN_FIELD: ConfigurationProperty<JsonBooleanLiteral> =
  ConfigurationProperty(
    AuthProperties.USE_ID_TOKEN,
    RestClientBundle.message("http.client.auth.property.must.be.boolean.error", AuthProperties.USE_ID_TOKEN),
    JsonBooleanLiteral::class,
  )

internal val CUSTOM_REQUEST_PARAMETERS_FIELD: ConfigurationProperty<JsonObject> =
  ConfigurationProperty(
    AuthProperties.CUSTOM_REQUESTS_PARAMETERS,
    RestClientBundle.message("http.client.custom.request.parameters.must.be.object.error"),
    JsonObject::class,
  )

internal val VALUE_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.VALUE,
    RestClientBundle.message("http.client.auth.property.must.be.string.error", AuthProperties.VALUE),
    JsonStringLiteral::class,
  )

internal val USE_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.USE,
    RestClientBundle.message("http.client.auth.property.must.be.string.error", AuthProperties.USE),
    JsonStringLiteral::class,
  )

internal val TOKEN_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.TOKEN,
    RestClientBundle.message("http.client.auth.property.must.be.string.error", AuthProperties.TOKEN),
    JsonStringLiteral::class,
  )

internal val ID_TOKEN_FIELD: ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(
    AuthProperties.ID_TOKEN,
    RestClientBundle.message("http.client.auth.property.must.be.string.error", AuthProperties.ID_TOKEN),
    JsonStringLiteral::class,
  )

/**
 * Keys whose string values this extractor passes through substituted() when it builds an OAuth2
 * grant. Device Auth URL, Token and ID Token are substituted as well but are not listed here.
 */
val VARIABLE_AWARE_AUTH_PROPERTIES: Array<String> = arrayOf(
  AuthProperties.AUTH_URL,
  AuthProperties.TOKEN_URL,
  AuthProperties.REDIRECT_URL,
  AuthProperties.CLIENT_ID,
  AuthProperties.CLIENT_SECRET,
  AuthProperties.STATE,
  AuthProperties.SCOPE,
  AuthProperties.USERNAME,
  AuthProperties.PASSWORD,
)

/**
 * authId selects the entry inside Auth, and env supplies variable values for substitution. The
 * extractor's only mutable state is isPrivateVariablesUsed, which each extractConfiguration call
 * rebuilds.
 */
class HttpClientEnvironmentAuthConfigExtractor(
  private val authId: String,
  private val env: HttpRequestSyntheticAwareEnvironment,
  envObj: JsonObject,
  isScratch: Boolean,
) : EnvironmentJsonObjectDataExtractor<PartialResult.ConcreteResult<AuthConfiguration<*>, String>>(envObj, isScratch) {
  // Computed once on first use, from env's non-synthetic private variables, and then reused for
  // every later substitution by this instance.
  private val privateVariables by lazy {
    env.allNonSyntheticVariables.filter { it.isPrivate }.map { it.name() }.toSet()
  }
  // Descriptor for the auth entry itself, keyed by authId. It must be an object, and its error
  // message names the id.
  private val idProperty = ConfigurationProperty<JsonObject>(authId, RestClientBundle.message("http.client.auth.object.error", authId),
                                                             JsonObject::class)

  // Holds a result only after extractConfiguration has run. getAuthObject and
  // getAuthConfigProperty never set it or reset it.
  var isPrivateVariablesUsed: Boolean = false
    private set

  /**
   * @return { auth' : { <'auth config'> } }
   */
  fun getAuthObject(): JsonObject? {
    // The error detail is dropped here; only the object, or null, reaches the caller.
    return extractAuthObject().unwrap()
  }

  /**
   * @return { auth' : { <'auth config'> } }
   */
  private fun extractAuthObject(): PartialResult.ConcreteResult<JsonObject, ErrorMessage> {
    // Security must be present and be an object. When it is missing, the error is positioned at
    // the environment object itself.
    val securityObject = get(envJson, SECURITY_OBJECT)
      .nonNull { absentErrorAt(SECURITY_OBJECT, envJson) }
      .whenError { return it }
    // Auth must be present inside Security; when it is missing, the error points at the Security
    // object.
    return get(securityObject, AUTH_OBJECT)
      .nonNull { absentErrorAt(AUTH_OBJECT, securityObject) }
  }

  /**
   * @return { auth' : { <'auth config'> } } -> <'auth config'>
   */
  private fun getAuthConfigObject(): PartialResult.ConcreteResult<JsonObject, ErrorMessage> {
    // A missing or mistyped Security or Auth is passed through unchanged, before authId is looked
    // up.
    val authObject = extractAuthObject().whenError { return it }
    return get(authObject, idProperty)
      .nonNull { absentErrorAt(idProperty, authObject) }
  }

  fun getAuthConfigProperty(): PsiElement? {
    // The parent of the config value is the JSON property pair "authId": {...}, so callers get the
    // key as well as the value.
    return getAuthConfigObject().unwrap()?.getParent()
  }

  override fun extractConfiguration(): PartialResult.ConcreteResult<AuthConfiguration<*>, String> {
    // Reset first, so the flag reflects only this parse; substituted() may set it again during the
    // steps below.
    isPrivateVariablesUsed = false
    // ErrorMessage also carries a PSI position; only its text is kept in the public result.
    return parseConfiguration().mapError { it.message }
  }

  private fun parseConfiguration(): PartialResult.ConcreteResult<AuthConfiguration<*>, ErrorMessage> {
    val configObject = getAuthConfigObject().whenError { return it }

    // The Type key wins. For {"type": "OAuth2"} with no Type, the fallback is used. If both are
    // absent, the error names Type. A Type that is not a string fails at once, without trying the
    // lower-case key.
    val typeField = get(configObject, TYPE_FIELD) // check the specified type first
      .flatMap { it?.toSuccess() ?: get(configObject, DEPRECATED_TYPE_FIELD) } // fallback to the deprecated type
      .nonNull { absentErrorAt(TYPE_FIELD, configObject) }
      .whenError { return it }

    // Type is matched without substitution. For an unknown name, the error lists the first name of
    // every AuthType.
    val authType = AuthType.getByName(typeField.getValue())
                   ?: return ErrorMessage(RestClientBundle.message("http.client.auth.unexpected.type",
                                                                   typeField.getValue(),
                                                                   AuthType.entries.joinToString { it.getTypeNames()[0] }),
                                          typeField).toError()

    // An absent key means true, and a non-boolean value is an error. It is read before branching,
    // so a bad value also fails Mock configs, which don't use it.
    val acquireAutomatically = (get(configObject, ACQUIRE_AUTOMATICALLY)
                                .whenError { return it })?.value ?: true
    // Exhaustive over AuthType; a new type needs its own branch here.
    return when (authType) {
      AuthType.OAUTH2 -> parseOAuth2Config(configObject).map {
        AuthConfiguration.OAuth2(authId, it, acquireAutomatically)
      }
      AuthType.MOCK -> parseMockAuthConfig(configObject).map {
        AuthConfiguration.Mock(authId, it)
      }
    }
  }

  private fun parseMockAuthConfig(configObject: JsonObject): PartialResult.ConcreteResult<MockAuthConfig, ErrorMessage> {
    // Token is required for Mock, while ID Token is optional; both are substituted.
    val token = get(configObject, TOKEN_FIELD)
      .nonNull { absentErrorAt(TOKEN_FIELD, configObject) }
      .whenError { return it }.value.substituted()
    val idToken = get(configObject, ID_TOKEN_FIELD).whenError { return it }?.value?.substituted()
    return MockAuthConfig(token, idToken).toSuccess()
  }

  private fun parseOAuth2Config(configObject: JsonObject): PartialResult.ConcreteResult<OAuth2Config, ErrorMessage> {
    // Client ID is checked before the grant type, so when both are missing only the Client ID
    // error is reported.
    val clientId = get(configObject, CLIENT_ID_FIELD)
      .nonNull { absentErrorAt(CLIENT_ID_FIELD, configObject) }
      .whenError { return it }.value.substituted()
    // Grant-type parsing reads its own required keys from the same config object.
    val grantType = parseGrantType(configObject).whenError { return it }
    val clientSecret = get(configObject, CLIENT_SECRET_FIELD).whenError { return it }?.value?.substituted()
    val scope = get(configObject, SCOPE_FIELD).whenError { return it }?.value?.substituted()
    // Needs clientSecret already parsed, because whether a secret is present decides the default
    // mode and which modes are allowed.
    val clientAuthentication = parseClientAuthentication(configObject, clientSecret != null).whenError { return it }
    // An absent key means false.
    val useIdToken = get(configObject, USE_ID_TOKEN_FIELD)
                       .whenError { return it }?.value ?: false
    val customParameters = parseCustomParameters(configObject).whenError { return it }
    return OAuth2Config(grantType, clientId, clientSecret, scope, clientAuthentication, useIdToken, customParameters).toSuccess()
  }

  private fun parseClientAuthentication(
    configObject: JsonObject,
    hasClientSecret: Boolean,
  ): PartialResult.ConcreteResult<ClientAuthentication, ErrorMessage> {
    // Absent, string and boolean values each map to a mode; the descriptor allows no other types,
    // so the else branch is unreachable.
    val clientAuthenticationField = get(configObject, CLIENT_CREDENTIALS_FIELD).whenError { return it }
    val clientAuthentication = when (clientAuthenticationField) {
      is JsonStringLiteral -> {
        val clientAuthentication = ClientAuthentication.fromName(clientAuthenticationField.value)
                                   ?: return ErrorMessage(
                                     RestClientBundle.message("http.client.unexpected.client.credentials.value.error",
                                                              clientAuthenticationField.value), clientAuthenticationField).toError()
        // Any named mode other than NONE needs a Client Secret; without one, the error points at
        // this field.
        if (clientAuthentication != ClientAuthentication.NONE && !hasClientSecret) {
          return ErrorMessage(RestClientBundle.message("http.client.client.credentials.require.client.secret.error"),
                              clientAuthenticationField).toError()
        }
        clientAuthentication
      }
      is JsonBooleanLiteral -> {
        // false always gives NONE, even when a secret is set; true means BASIC and then requires a
        // secret.
        if (!clientAuthenticationField.value) {
          ClientAuthentication.NONE
        }
        else {
          if (!hasClientSecret) {
            return ErrorMessage(RestClientBundle.message("http.client.client.credentials.require.client.secret.error"),
                                clientAuthenticationField).toError()
          }
          ClientAuthentication.BASIC
        }
      }
      // With the key absent, the secret decides: for example, with Client Secret present the mode
      // is BASIC, without it the mode is NONE.
      null -> {
        if (hasClientSecret) {
          ClientAuthentication.BASIC
        }
        else {
          ClientAuthentication.NONE
        }
      }
      else -> error("Cannot be here")
    }
    return clientAuthentication.toSuccess()
  }

  private fun parseGrantType(configObject: JsonObject): PartialResult.ConcreteResult<GrantType, ErrorMessage> {
    val grantTypeField = get(configObject, GRANT_TYPE_FIELD)
      .nonNull { absentErrorAt(GRANT_TYPE_FIELD, configObject) }
      .whenError { return it }

    // The grant type value is matched as written, without substitution. For an unknown value, the
    // error lists every presentable name joined by commas.
    val grantTypeName = GrantTypeName.fromName(grantTypeField.value)
                        ?: return ErrorMessage(RestClientBundle.message("http.client.auth.unexpected.grant.type",
                                                                        grantTypeField.value,
                                                                        GrantTypeName.entries.joinToString(",") { it.presentableName }),
                                               grantTypeField)
                          .toError()
    // Exhaustive over GrantTypeName, so each name must have its own parser.
    return when (grantTypeName) {
      GrantTypeName.AUTHORIZATION_CODE -> parseAuthorizationCodeGrantType(configObject)
      GrantTypeName.IMPLICIT -> parseImplicitGrantType(configObject)
      GrantTypeName.USERNAME_PASSWORD -> parseUsernamePasswordGrantType(configObject)
      GrantTypeName.CLIENT_CREDENTIALS -> parseClientCredentialsGrantType(configObject)
      GrantTypeName.DEVICE_AUTHORIZATION -> parseDeviceAuthorizationGrantType(configObject)
    }
  }

  private fun parseCustomParameters(configObject: JsonObject): PartialResult.ConcreteResult<List<CustomParameter>, ErrorMessage> {
    // An absent key gives an empty list. A value that is not an object is an error.
    val customParameters = get(configObject, CUSTOM_REQUEST_PARAMETERS_FIELD)
      .whenError { return it } ?: return PartialResult.Success(emptyList())

    // buildList is inline, so a return inside it leaves this method with the error and throws away
    // the list built so far.
    return buildList {
      for (property in customParameters.propertyList) {
        val name = property.name
        // For example, "aud": "x" gives one BOTH parameter, and "aud": ["x", {"Value": "y"}] gives
        // two parameters named aud, in array order. Numbers, booleans and null at the top level
        // are errors on the property.
        when (val valueElement = property.value) {
          is JsonStringLiteral, is JsonObject -> {
            add(parseScalarCustomParameter(name, valueElement).whenError { return it })
          }
          is JsonArray -> {
            // Array items are checked one by one; a nested array or a number inside it fails in
            // parseScalarCustomParameter.
            for (item in valueElement.valueList) {
              add(parseScalarCustomParameter(name, item).whenError { return it })
            }
          }
          else -> {
            return ErrorMessage(RestClientBundle.message("http.client.custom.parameter.wrong.type.error"), property).toError()
          }
        }
      }
    }.toSuccess()
  }

  // Custom parameter values are used verbatim and are not passed through substituted().
  private fun parseScalarCustomParameter(name: String, valueElement: JsonValue): PartialResult.ConcreteResult<CustomParameter, ErrorMessage> {
    if (valueElement is JsonStringLiteral) {
      return CustomParameter(name, valueElement.value, CustomParameter.Usage.BOTH).toSuccess()
    }
    if (valueElement !is JsonObject) {
      return ErrorMessage(RestClientBundle.message("http.client.unexpected.custom.parameter.scalar.error"), valueElement).toError()
    }
    // In object form, Value is required and must be a string.
    val value = get(valueElement, VALUE_FIELD)
      .nonNull { absentErrorAt(VALUE_FIELD, valueElement) }
      .whenError { return it }.value
    val use = get(valueElement, USE_FIELD).whenError { return it }
    // An absent Use means BOTH. An unknown Use is an error that lists every Usage presentable
    // name.
    val usage = if (use == null) CustomParameter.Usage.BOTH
    else CustomParameter.Usage.forName(use.value)
                   ?: return ErrorMessage(
                     RestClientBundle.message(
                       "http.client.unexpected.usage.value.error",
                       use.value, CustomParameter.Usage.entries.joinToString(",") { it.presentableName }), use).toError()
    return CustomParameter(name, value, usage).toSuccess()
  }

  private fun parseAuthorizationCodeGrantType(configObject: JsonObject): PartialResult.ConcreteResult<GrantType.AuthorizationCode, ErrorMessage> {
    // Redirect URL and State are optional, and Auth URL and Token URL are required. Fields are
    // checked in this order, so the first missing one is reported.
    val redirectUrl = get(configObject, REDIRECT_URL_FIELD).whenError { return it }?.value?.substituted()
    val authorizationUrl = get(configObject, AUTH_URL_FIELD)
      .nonNull { absentErrorAt(AUTH_URL_FIELD, configObject) }
      .whenError { return it }.value.substituted()
    val tokenUrl = get(configObject, TOKEN_URL_FIELD)
      .nonNull { absentErrorAt(TOKEN_URL_FIELD, configObject) }
      .whenError { return it }.value.substituted()
    val state = get(configObject, STATE_FIELD).whenError { return it }?.value?.substituted()
    // flatMap passes an absent key through as null, and parsePKCEParameters turns that into a null
    // success, meaning no PKCE.
    val pkceParams = get(configObject, PKCE_FIELD).flatMap { parsePKCEParameters(it) }.whenError { return it }

    return GrantType.AuthorizationCode(redirectUrl, authorizationUrl, tokenUrl, state, pkceParams).toSuccess()
  }

  // null and false both give no PKCE, and true gives SHA_256 with no verifier. An object may
  // override the method and supply a verifier; the descriptor allows no other shapes.
  private fun parsePKCEParameters(pkceValue: JsonValue?): PartialResult.ConcreteResult<PKCEParams?, ErrorMessage> {
    when (pkceValue) {
      null -> return nullSuccess()
      is JsonObject -> {
        val codeChallengeMethodProperty = get(pkceValue, CODE_CHALLENGE_METHOD_FIELD)
          .whenError { return it }
        // An absent Code Challenge Method defaults to SHA_256. An unknown one is an error listing
        // the presentable names.
        val codeChallengeMethod = if (codeChallengeMethodProperty != null) {
          CodeChallengeMethod.fromName(codeChallengeMethodProperty.value)
          ?: return ErrorMessage(RestClientBundle.message("http.client.auth.unexpected.code.challenge.method.value.error",
                                                          codeChallengeMethodProperty.value,
                                                          CodeChallengeMethod.entries.joinToString(", ") { it.presentableName }),
                                 codeChallengeMethodProperty).toError()
        }
        else {
          CodeChallengeMethod.SHA_256
        }
        val codeVerifierProperty = get(pkceValue, CODE_VERIFIER_FIELD).whenError { return it }
        val codeVerifier = if (codeVerifierProperty != null) {
          // The verifier is checked raw, not substituted, and its length must fall within
          // codeVerifierSizeRange. For example, a 10-character value fails when 10 is outside that
          // range, and the error reports the length.
          if (codeVerifierProperty.value.length !in PKCEParams.codeVerifierSizeRange) {
            return ErrorMessage(
              RestClientBundle.message("http.client.auth.incorrect.code.verifier.length.error", codeVerifierProperty.value.length),
              codeVerifierProperty
            ).toError()
          }

          // Only the first character not in codeVerifierSymbols is reported, even when there are
          // more.
          codeVerifierProperty.value.firstOrNull { ch -> ch !in PKCEParams.codeVerifierSymbols }?.let { unexpectedSymbol ->
            return ErrorMessage(
              RestClientBundle.message("http.client.auth.unexpected.code.verifier.symbol.error", unexpectedSymbol),
              codeVerifierProperty
            ).toError()
          }
          codeVerifierProperty.value
        }
        else {
          null
        }
        return PKCEParams(codeChallengeMethod, codeVerifier).toSuccess()
      }
      is JsonBooleanLiteral -> {
        // A boolean gives only the default method; it never carries a verifier.
        val params = PKCEParams(CodeChallengeMethod.SHA_256, null)
        return (if (pkceValue.value) params else null).toSuccess()
      }
      else -> error("cannot be here")
    }
  }

  // Auth URL is required. The value read from the State key is passed to Implicit as the nonce.
  private fun parseImplicitGrantType(configObject: JsonObject): PartialResult.ConcreteResult<GrantType.Implicit, ErrorMessage> {
    val authorizationUrl = get(configObject, AUTH_URL_FIELD)
      .nonNull { absentErrorAt(AUTH_URL_FIELD, configObject) }
      .whenError { return it }.value.substituted()
    val redirectUrl = get(configObject, REDIRECT_URL_FIELD).whenError { return it }?.value?.substituted()
    val nonce = get(configObject, STATE_FIELD).whenError { return it }?.value?.substituted()

    return GrantType.Implicit(authorizationUrl, redirectUrl, nonce).toSuccess()
  }

  // All three fields are required and are checked in the order username, password, token URL.
  private fun parseUsernamePasswordGrantType(configObject: JsonObject): PartialResult.ConcreteResult<GrantType.UsernamePassword, ErrorMessage> {
    val username = get(configObject, USERNAME_FIELD)
      .nonNull { absentErrorAt(USERNAME_FIELD, configObject) }
      .whenError { return it }.value.substituted()
    val password = get(configObject, PASSWORD_FIELD)
      .nonNull { absentErrorAt(PASSWORD_FIELD, configObject) }
      .whenError { return it }.value.substituted()
    val tokenUrl = get(configObject, TOKEN_URL_FIELD)
      .nonNull { absentErrorAt(TOKEN_URL_FIELD, configObject) }
      .whenError { return it }.value.substituted()
    return GrantType.UsernamePassword(username, password, tokenUrl).toSuccess()
  }

  private fun parseClientCredentialsGrantType(configObject: JsonObject): PartialResult.ConcreteResult<GrantType.ClientCredentials, ErrorMessage> {
    // Only Token URL is read here; Client ID and secret come from parseOAuth2Config.
    val tokenUrl = get(configObject, TOKEN_URL_FIELD)
      .nonNull { absentErrorAt(TOKEN_URL_FIELD, configObject) }
      .whenError { return it }.value.substituted()
    return GrantType.ClientCredentials(tokenUrl).toSuccess()
  }

  private fun parseDeviceAuthorizationGrantType(configObject: JsonObject): PartialResult.ConcreteResult<GrantType.DeviceAuthorization, ErrorMessage> {
    // Device Auth URL and Token URL are required.
    val deviceAuthorizationUrl = get(configObject, DEVICE_AUTH_URL_FIELD)
      .nonNull { absentErrorAt(DEVICE_AUTH_URL_FIELD, configObject) }
      .whenError { return it }.value.substituted()
    val tokenUrl = get(configObject, TOKEN_URL_FIELD)
      .nonNull { absentErrorAt(TOKEN_URL_FIELD, configObject) }
      .whenError { return it }.value.substituted()
    // Both flags default to false when absent and must be booleans when present.
    val startPollingAfterBrowser = get(configObject, START_POLLING_AFTER_BROWSER_FIELD).whenError { return it }?.value ?: false
    val openCompleteUrl = get(configObject, OPEN_COMPLETE_URI_FIELD).whenError { return it }?.value ?: false

    return GrantType.DeviceAuthorization(deviceAuthorizationUrl, tokenUrl, startPollingAfterBrowser, openCompleteUrl).toSuccess()
  }

  // Copies the string piece by piece along the variable ranges, assuming they are sorted and do
  // not overlap. For ranges r1 and r2, the output is the text before r1, the value of r1, the text
  // between them, the value of r2 and the text after r2. With no ranges, the string is returned as
  // is.
  private fun String.substituted(): String {
    val original = this
    val variables = HttpRequestPsiUtils.collectVariablesRangesInMessageBody(original)
    if (variables.isEmpty()) return original

    val res = StringBuilder()
    // Literal prefix before the first variable.
    res.append(original, 0, variables[0].startOffset)
    var prevRange: TextRange? = null

    for (range in variables) {
      if (prevRange != null) {
        // Literal gap between the end of the previous range and the start of this one.
        res.append(original, prevRange.endOffset, range.startOffset)
      }
      prevRange = range
      // The range covers the whole reference; the name is cut out of it through
      // getVariableNameRange.
      val name = HttpRequestPsiUtils.getVariableNameRange(original, range).substring(original)
      val varValue = env.getVariableValue(name)
      if (varValue == null) {
        // An unresolved variable keeps its reference text verbatim instead of failing.
        res.append(original, range.startOffset, range.endOffset)
      }
      else {
        res.append(varValue)
        // Only a private variable that actually resolved sets the flag; the flag is never cleared
        // here.
        if (privateVariables.contains(name)) {
          isPrivateVariablesUsed = true
        }
      }
    }
    // Literal suffix after the last variable.
    res.append(original, variables.last().endOffset, original.length)
    return res.toString()
  }

  // The message names the missing key and is positioned at the object that should have contained
  // it.
  private fun absentErrorAt(property: ConfigurationProperty<*>, position: PsiElement): ErrorMessage {
    return ErrorMessage(RestClientBundle.message("http.client.property.missed.error", property.propertyName),
                        position)
  }

  companion object {
    /**
     * Builds an error result, with no position, for auth declared in a private environment file.
     * The message includes the file's presentable URL.
     */
    @JvmStatic
    fun privateEnvironmentError(envDeclaration: PsiElement): PartialResult.ConcreteResult<AuthConfiguration<*>, String> {
      return RestClientBundle.message("http.client.auth.must.be.in.public.file.error",
                                      envDeclaration.containingFile.virtualFile.presentableUrl).toError()
    }
  }
}
