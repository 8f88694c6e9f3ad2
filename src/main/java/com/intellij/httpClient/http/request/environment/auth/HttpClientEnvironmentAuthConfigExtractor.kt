package com.intellij.httpClient.http.request.environment.auth

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.json.ConfigurationProperty
import com.intellij.json.psi.JsonBooleanLiteral
import com.intellij.json.psi.JsonLiteral
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.json.psi.JsonValue

/**
 * Name of the top-level object that wraps the auth configuration.
 */
internal const val SECURITY_PROPERTY = "Security"

internal const val AUTH_PROPERTY = "Auth"

/**
 * Each ConfigurationProperty pairs a key with the JSON element types it may hold and the message
 * reported when the element has another type.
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

/**
 * Shares its error message with DEPRECATED_TYPE_FIELD, so either spelling reports the same problem
 * to the user.
 */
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

/**
 * The string-typed fields all pass their own key into the shared message, so the error names the
 * offending property.
 */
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
 * Declared as JsonLiteral because it accepts either a string or a boolean; callers must check
 * which subtype they received before reading the value.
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

/**
 * Accepts only a JSON boolean; a quoted "true" string fails the type check and yields this
 * message.
 */
internal val ACQUIRE_AUTOMATICALLY: ConfigurationProperty<JsonBooleanLiteral> =
  ConfigurationProperty(
    AuthProperties.ACQUIRE_AUTOMATICALLY,
    RestClientBundle.message("http.client.auth.acquire.automatically.must.be.boolean.error"),
    JsonBooleanLiteral::class,
  )

/**
 * Either a boolean switch or an object with further settings, so the common type is JsonValue and
 * the caller branches on the concrete class.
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

/**
 * The boolean-typed fields use a boolean-specific message that also takes the key as its argument.
 */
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

/**
 * Must be an object; VALUE_FIELD and USE_FIELD describe keys read from the entries inside it.
 */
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

/**
 * Token and ID Token are read as plain strings like the other string fields.
 */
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
 * Only these keys are listed here; Grant Type, the PKCE fields, Device Auth URL, Token and ID
 * Token are not, so adding a key to AuthProperties does not put it in this list.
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
