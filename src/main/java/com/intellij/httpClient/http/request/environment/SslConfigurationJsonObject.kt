/*
 * Reads the SSL section of an HTTP-client environment JSON object and turns it into an
 * SslConfiguration, or into an error tied to the offending PSI element. parseConfiguration drives
 * the work: it reads the certificate first, then the key, the insecure-connection flag and the
 * passphrase flag, and stops at the first error. Certificates and keys are given either as an
 * object with a path and an optional format, or as a bare path string. For a bare path string the
 * format is guessed from the file extension. Each path is resolved by trying candidate locations
 * until one exists on disk.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.ssl.CertificateFormat
import com.intellij.httpClient.execution.ssl.PrivateKeyFormat
import com.intellij.httpClient.execution.ssl.SslCertificate
import com.intellij.httpClient.execution.ssl.SslCertificatePrivateKey
import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.httpClient.execution.ssl.SslConfigurationContext
import com.intellij.httpClient.execution.ssl.SslErrorDescriptor
import com.intellij.httpClient.execution.ssl.SslFilesFormatGuessStrategy
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.flatMap
import com.intellij.httpClient.executor.util.get
import com.intellij.httpClient.executor.util.nonNull
import com.intellij.httpClient.executor.util.nullSuccess
import com.intellij.httpClient.executor.util.toError
import com.intellij.httpClient.executor.util.toSuccess
import com.intellij.httpClient.executor.util.toSuccessOr
import com.intellij.httpClient.executor.util.whenError
import com.intellij.httpClient.http.request.environment.json.EnvironmentJsonObjectDataExtractor
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.ex.temp.TempFileSystem
import com.intellij.psi.PsiElement
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension

internal class SslConfigurationJsonObject(
  envJson: JsonObject,
  internal val pathResolveHints: List<String>,
  isScratch: Boolean,
) : EnvironmentJsonObjectDataExtractor<SslConfiguration>(envJson, isScratch) {
  /**
   * Each ErrorMessage is turned into SslConfiguration.Error carrying only its message text, so the
   * PSI anchor is dropped at this boundary.
   */
  override fun extractConfiguration(): SslConfiguration? =
    parseConfiguration()
      .mapError { SslConfiguration.Error(it.message) }
      .get()

  /**
   * A missing SSL section is a null success, not an error.
   */
  private fun parseConfiguration(): PartialResult.ConcreteResult<SslConfiguration?, ErrorMessage> =
    get(envJson, HttpRequestEnvironmentSslConfigUtil.SSL_CONFIGURATION).flatMap { json ->
      if (json == null) return nullSuccess()

      // The certificate is read first because the key and passphrase checks depend on whether one
      // is present. Each whenError returns at once, so only the first error is reported.
      val certificate = getCertificate(json).whenError { return it }
      val key = getPrivateKey(json, certificate != null).whenError { return it }
      val isInsecureConnection = getIsInsecureConnection(json).whenError { return it }
      // The passphrase is resolved last; the configuration is built only if every earlier step
      // succeeded.
      getPassphrase(json, certificate != null).map { passphrase ->
        val context = JsonSslConfigurationContext(
          configurationElement = getPositionPrefix(json),
          certificateElement = certificate?.psi?.let { getPositionPrefix(it) },
          keyElement = key?.psi?.let { getPositionPrefix(it) }
        )
        // Certificate and key may both be null here, for example when the section only sets the
        // insecure-connection flag.
        SslConfiguration.create(certificate?.data, key?.data, isInsecureConnection, context, passphrase)
      }
    }

  private fun getCertificate(json: JsonObject): PartialResult.ConcreteResult<PsiData<SslCertificate>?, ErrorMessage> =
    get(json, HttpRequestEnvironmentSslConfigUtil.CERTIFICATE).flatMap { cert ->
      when (cert) {
        // An absent certificate is valid and yields null, which later forbids a key and a
        // passphrase.
        null -> nullSuccess()
        is JsonObject -> tryFullCertificate(cert).map { PsiData(it, cert.parent) }
        is JsonStringLiteral -> tryCertificateWithInlinedPath(cert).map { PsiData(it, cert.parent) }
        else -> error("Cannot be here")
      }
    }

  private fun getPrivateKey(
    json: JsonObject,
    hasCertificate: Boolean,
  ): PartialResult.ConcreteResult<PsiData<SslCertificatePrivateKey>?, ErrorMessage> =
    get(json, HttpRequestEnvironmentSslConfigUtil.KEY).flatMap { privateKey ->
      val key: PartialResult.ConcreteResult<PsiData<SslCertificatePrivateKey>?, ErrorMessage> = when (privateKey) {
        // An absent key is a null success.
        null -> nullSuccess()
        is JsonStringLiteral -> tryPrivateKeyInlinedPath(privateKey).map { PsiData(it, privateKey.parent) }
        is JsonObject -> tryFullPrivateKey(privateKey).map { PsiData(it, privateKey.parent) }
        else -> error("Cannot be here")
      }

      // Only a successful, non-null key is checked; an error result leaves keyResult null and is
      // passed through unchanged as key.
      val keyResult = if (key is PartialResult.Success) key.result else null
      if (!hasCertificate && keyResult != null) {
        // A key without a certificate is rejected, and the error is anchored at the key's parent
        // element.
        toError(ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.key.without.cert.error"), keyResult.psi))
      } else key
    }

  private fun getIsInsecureConnection(json: JsonObject): PartialResult.ConcreteResult<Boolean, ErrorMessage> =
    get(json, HttpRequestEnvironmentSslConfigUtil.INSECURE_CONNECTION).map {
      // The stored flag is the negation of the JSON boolean: false in the JSON gives true here,
      // and an absent value gives false.
      if (it != null) !it.value else false
    }

  private fun getPassphrase(
    json: JsonObject,
    hasCertificate: Boolean,
  ): PartialResult.ConcreteResult<(suspend () -> String?)?, ErrorMessage> =
    get(json, HttpRequestEnvironmentSslConfigUtil.HAS_CERTIFICATE_PASSPHRASE).flatMap { passphrase ->
      when {
        // Only an explicit true asks for a passphrase; false or an absent value gives a null
        // closure.
        passphrase?.value == true -> {
          if (!hasCertificate) {
            toError(
              ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.has.passphrase.and.has.not.certificate.error"),
                           passphrase))
          }
          else {
            val project = json.project
            // The closure is not run here; SslConfiguration receives it as a suspend function to
            // call later.
            toSuccess(SslConfigurationJsonObjectGetPassphraseClosure(project, this))
          }
        }
        else -> nullSuccess()
      }
    }

  private fun tryFullCertificate(certificateObject: JsonObject): PartialResult.ConcreteResult<SslCertificate, ErrorMessage> {
    // A certificate object without a path is an error anchored at the whole object.
    val path = get(certificateObject, HttpRequestEnvironmentSslConfigUtil.PATH).nonNull {
      ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.cert.obj.has.not.path.error"), certificateObject)
    }.map { PsiData(it.value, it as PsiElement) }.flatMap {
      // The raw string is replaced by the first existing candidate path, and the path literal is
      // kept as the anchor for format errors.
      toExistingPath(it.data, it.psi).map { certPath -> PsiData(certPath, it.psi) }
    }.whenError { return it }

    val format = get(certificateObject, HttpRequestEnvironmentSslConfigUtil.FORMAT).flatMap { format ->
      if (format != null) {
        // Matching is by exact, case-sensitive enum name. An unknown value produces an error that
        // lists every CertificateFormat name, joined by ", ".
        CertificateFormat.values().find { it.name == format.value }.toSuccessOr {
          ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.unknown.format.error",
                                                format.value, CertificateFormat.values().joinToString(transform = { it.name })),
                       format)
        }
      }
      else {
        // With no explicit format, the guess uses the resolved path's extension. The error anchors
        // at the path literal rather than the object.
        CertificateFormat.guessFormat(path.data).toSuccessOr {
          ErrorMessage(RestClientBundle.message(
            "http.request.env.ssl.conf.guess.format.from.extension.error",
            path.data.extension, CertificateFormat.guessExplanation),
                       path.psi)
        }
      }
    }

    return format.map { SslCertificate(path.data, it) }
  }

  private fun tryCertificateWithInlinedPath(literal: JsonStringLiteral): PartialResult.ConcreteResult<SslCertificate, ErrorMessage> =
    extractInlinedPath(literal, CertificateFormat, ::SslCertificate)

  private fun tryFullPrivateKey(keyObject: JsonObject): PartialResult.ConcreteResult<SslCertificatePrivateKey, ErrorMessage> {
    // Mirrors tryFullCertificate, but uses PrivateKeyFormat and reports a key-specific
    // missing-path message.
    val path = get(keyObject, HttpRequestEnvironmentSslConfigUtil.PATH).nonNull {
      ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.key.obj.has.not.path.error"), keyObject)
    }.map { PsiData(it.value, it as PsiElement) }.flatMap {
      toExistingPath(it.data, it.psi).map { keyPath -> PsiData(keyPath, it.psi) }
    }.whenError { return it }

    val format = get(keyObject, HttpRequestEnvironmentSslConfigUtil.FORMAT).flatMap { format ->
      if (format != null) {
        // Same exact-name lookup as for certificates, over the PrivateKeyFormat values.
        PrivateKeyFormat.values().find { it.name == format.value }.toSuccessOr {
          ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.unknown.format.error",
                                                format.value, PrivateKeyFormat.values().joinToString(transform = { it.name })),
                       format)
        }
      }
      else {
        PrivateKeyFormat.guessFormat(path.data).toSuccessOr {
          ErrorMessage(RestClientBundle.message(
            "http.request.env.ssl.conf.guess.format.from.extension.error",
            path.data.extension, PrivateKeyFormat.guessExplanation),
                       path.psi)
        }
      }
    }

    return format.map { SslCertificatePrivateKey(path.data, it) }
  }

  private fun tryPrivateKeyInlinedPath(literal: JsonStringLiteral): PartialResult.ConcreteResult<SslCertificatePrivateKey, ErrorMessage> =
    extractInlinedPath(literal, PrivateKeyFormat, ::SslCertificatePrivateKey)

  // The format of an inlined path can only be guessed from the file extension
  private inline fun <T, R> extractInlinedPath(
    literal: JsonStringLiteral,
    guessStrategy: SslFilesFormatGuessStrategy<T>,
    factory: (Path, T) -> R,
  ): PartialResult.ConcreteResult<R, ErrorMessage> {
    // Path errors are anchored at the literal's parent, while the format error below is anchored
    // at the literal itself.
    val path = toExistingPath(literal.value, literal.parent).whenError { return it }
    val format = guessStrategy.guessFormat(path) ?: return toError(
      ErrorMessage(RestClientBundle.message(
        "http.request.env.ssl.conf.guess.format.from.extension.error",
        path.extension,
        guessStrategy.guessExplanation),
                   literal)
    )

    // The factory is the certificate or key constructor passed by reference, so one body serves
    // both types.
    return toSuccess(factory(path, format))
  }

  private fun toExistingPath(rawPath: String, element: PsiElement): PartialResult.ConcreteResult<Path, ErrorMessage> {
    // Candidates come from a lazy sequence, so later locations are computed only if earlier ones
    // do not exist.
    val candidates = sequence(SslConfigurationJsonObjectToExistingPathPathsClosure(rawPath, this))
    val isTestMode = ApplicationManager.getApplication().isUnitTestMode
    val checkedPaths = mutableListOf<String>()
    for (path in candidates) {
      // in unit tests the file may exist only in the temp file system
      if (!Files.exists(path) && (!isTestMode || TempFileSystem.getInstance().findFileByPath(path.toString()) == null)) {
        // Normalized forms of the missing candidates are collected for the error message.
        checkedPaths.add(path.normalize().toString())
        continue
      }
      return PartialResult.Success(path)
    }
    // The error is the unresolved-path message followed by each checked path on its own line. An
    // empty candidate sequence leaves only the prefix.
    return toError(ErrorMessage(checkedPaths.joinToString(
      prefix = RestClientBundle.message("http.request.env.ssl.conf.unresolved.path.error", rawPath), separator = "\n"),
                                element))
  }

  /**
   * Holds position prefixes, made by getPositionPrefix, for the configuration, certificate and key
   * elements, so that errors raised later can point back into the JSON.
   */
  private class JsonSslConfigurationContext(
    @param:NlsSafe
    val configurationElement: String?,
    @param:NlsSafe
    val certificateElement: String?,
    @param:NlsSafe
    val keyElement: String?,
  ) : SslConfigurationContext {
    override fun getErrorMessage(error: SslErrorDescriptor, description: String): String {
      val elementToReference = when (error) {
        SslErrorDescriptor.CERTIFICATE -> certificateElement
        SslErrorDescriptor.KEY -> keyElement
        SslErrorDescriptor.CONFIGURATION -> configurationElement
      }
      // The prefix is put directly in front of the description with no separator. A missing prefix
      // leaves the description alone.
      return (elementToReference ?: "") + description
    }
  }
}
