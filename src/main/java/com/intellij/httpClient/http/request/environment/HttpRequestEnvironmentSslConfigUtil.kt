/*
 * Declares the typed properties read from an environment's SSLConfiguration object. Each property
 * pairs a JSON key with the JSON value classes it accepts and the localized error shown when the
 * value has another type. clientCertificate and clientCertificateKey accept a string or an object,
 * path and format must be strings, and the two flags must be booleans. Extraction itself is done
 * by SslConfigurationJsonObject.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.httpClient.http.request.environment.json.ConfigurationProperty
import com.intellij.json.psi.JsonBooleanLiteral
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.json.psi.JsonValue
import java.util.function.Supplier

/**
 * The `SSLConfiguration` object of a private environment: a client certificate and its key (each a path, or an
 * object with `path` and `format`), whether to verify the host certificate, and whether the certificate has a
 * passphrase.
 */
object HttpRequestEnvironmentSslConfigUtil {
  /**
   * Messages are resolved once, when this object is initialized, so they use the locale of that
   * moment.
   */
  @JvmField
  val SSL_CONFIGURATION: ConfigurationProperty<JsonObject> =
    ConfigurationProperty("SSLConfiguration", RestClientBundle.message("http.request.env.ssl.conf.must.be.object.error"), JsonObject::class)

  @JvmField
  val CERTIFICATE: ConfigurationProperty<JsonValue> =
    ConfigurationProperty("clientCertificate", RestClientBundle.message("http.request.env.ssl.conf.cert.must.be.path.or.object.error"),
                          JsonStringLiteral::class, JsonObject::class)

  @JvmField
  val KEY: ConfigurationProperty<JsonValue> =
    ConfigurationProperty("clientCertificateKey", RestClientBundle.message("http.request.env.ssl.conf.key.must.be.path.or.object.error"),
                          JsonStringLiteral::class, JsonObject::class)

  /**
   * Reads the key verifyHostCertificate, whatever this field is called, and its error message
   * names that key.
   */
  @JvmField
  val INSECURE_CONNECTION: ConfigurationProperty<JsonBooleanLiteral> =
    ConfigurationProperty("verifyHostCertificate", RestClientBundle.message("http.request.env.ssl.conf.must.be.boolean.error", "verifyHostCertificate"),
                          JsonBooleanLiteral::class)

  @JvmField
  val HAS_CERTIFICATE_PASSPHRASE: ConfigurationProperty<JsonBooleanLiteral> =
    ConfigurationProperty("hasCertificatePassphrase",
                          RestClientBundle.message("http.request.env.ssl.conf.must.be.boolean.error", "hasCertificatePassphrase"),
                          JsonBooleanLiteral::class)

  /**
   * PATH and FORMAT are read inside the object form of clientCertificate and clientCertificateKey.
   */
  @JvmField
  val PATH: ConfigurationProperty<JsonStringLiteral> =
    ConfigurationProperty("path", RestClientBundle.message("http.request.env.ssl.conf.must.be.string.error", "path"), JsonStringLiteral::class)

  @JvmField
  val FORMAT: ConfigurationProperty<JsonStringLiteral> =
    ConfigurationProperty("format", RestClientBundle.message("http.request.env.ssl.conf.must.be.string.error", "format"), JsonStringLiteral::class)

  /** Relative paths are tried as they are, then against each of [basePathProvider]'s folders. */
  @JvmStatic
  fun extractConfigFromJson(envJson: JsonObject, basePathProvider: Supplier<List<String>>?, isScratch: Boolean): SslConfiguration? =
    SslConfigurationJsonObject(envJson, basePathProvider?.get().orEmpty(), isScratch).extractConfiguration()
}
