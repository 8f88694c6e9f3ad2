/*
 * Holds the schemes and authorities from which request URLs are built, in an HTTP variant and a
 * non-HTTP variant. The `create` function keeps the schemes found in the HTTP or WS lists and the
 * authorities that `UrlChecker` accepts. It returns Error when every entry of a non-empty list is
 * rejected, PartialSuccess when only some are dropped, and Success otherwise. The `notEmpty`
 * function fills an empty list with defaults while keeping the variant. Equality compares the
 * concrete class and both lists.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.microservices.url.UrlConstants
import com.intellij.openapi.project.Project

/**
 * The private constructor limits instances to the two nested subclasses, which `notEmpty` tells
 * apart.
 */
sealed class RequestUrlContextInfo private constructor(
  val schemes: List<String>,
  val authorities: List<String>
) {

  /**
   * Recomputed on each access. It concatenates with no separator in scheme-major order, so schemes
   * [s1, s2] and authorities [a1, a2] give s1a1, s1a2, s2a1, s2a2.
   */
  val authoritiesWithScheme: Iterable<String> get() {
    return schemes.asSequence()
      .flatMap { scheme -> authorities.asSequence().map { authority -> scheme + authority } }
      .asIterable()
  }

  /**
   * True only when both lists hold exactly one entry.
   */
  val onlyOneAuthorityWithScheme: Boolean get() = schemes.size == 1 && authorities.size == 1

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Because the classes are compared, an HTTP and a non-HTTP context with equal lists are not
    // equal.
    if (javaClass != other?.javaClass) return false

    other as RequestUrlContextInfo

    if (schemes != other.schemes) return false
    if (authorities != other.authorities) return false

    return true
  }

  override fun hashCode(): Int {
    var result = schemes.hashCode()
    result = 31 * result + authorities.hashCode()
    return result
  }

  override fun toString(): String {
    return "HttpGenerationContext(schemes=$schemes, authorities=$authorities)"
  }

  private class HttpRequestUrlContextInfo(schemes: List<String>, authorities: List<String>) : RequestUrlContextInfo(schemes, authorities)
  private class NonHttpRequestUrlContextInfo(schemes: List<String>, authorities: List<String>) : RequestUrlContextInfo(schemes, authorities)

  companion object {
    private val LOCALHOST = listOf("localhost", "127.0.0.1", "localhost:8080", "127.0.0.1:8080")
    val DEFAULT_CONTEXT: RequestUrlContextInfo = HttpRequestUrlContextInfo(UrlConstants.HTTP_SCHEMES, LOCALHOST)

    fun create(
      project: Project,
      schemes: List<String>,
      authorities: List<String>
    ): PartialResult<RequestUrlContextInfo, HttpRequestUrlContextError> {
      val isIllegalScheme = { scheme: String -> !isAvailableSchemaByDefault(scheme) }
      val (wrongSchemes, validSchemes) = schemes.partition(isIllegalScheme)

      // An empty scheme list is not an error and passes on as an empty valid list. Error is
      // returned only if every given scheme is rejected, and the authorities are then never
      // checked.
      if (schemes.isNotEmpty() && wrongSchemes.size == schemes.size) {
        return PartialResult.Error(HttpRequestUrlContextError(wrongSchemes))
      }
      return create(project, validSchemes, wrongSchemes, authorities, ::HttpRequestUrlContextInfo)
    }

    /**
     * Schemes are not validated here, so `wrongSchemes` is always empty. The defaults are single
     * empty strings rather than empty lists.
     */
    fun createNonHttp(
      project: Project,
      schemes: List<String> = listOf(""),
      authorities: List<String> = listOf("")
    ): PartialResult<RequestUrlContextInfo, HttpRequestUrlContextError> {
      return create(project, schemes, listOf(), authorities, ::NonHttpRequestUrlContextInfo)
    }

    private fun create(
      project: Project,
      validSchemes: List<String>,
      wrongSchemes: List<String>,
      authorities: List<String>,
      instantiator: (List<String>, List<String>) -> RequestUrlContextInfo
    ): PartialResult<RequestUrlContextInfo, HttpRequestUrlContextError> {
      val isInvalidRequest = { authority: String -> !UrlChecker.isValidRequest(project, authority = authority) }
      val (wrongAuthorities, validAuthorities) = authorities.partition(isInvalidRequest)
      // The same rule applies as for schemes: an empty list passes, but a non-empty list with no
      // valid authority is an Error, even when some schemes were valid.
      if (authorities.isNotEmpty() && wrongAuthorities.size == authorities.size) {
        return PartialResult.Error(HttpRequestUrlContextError(wrongAuthorities = wrongAuthorities))
      }

      val result = instantiator(validSchemes, validAuthorities)
      return if (wrongSchemes.isEmpty() && wrongAuthorities.isEmpty()) {
        PartialResult.Success(result)
      }
      else {
        // The result holds only the valid parts, while the error lists everything that was
        // dropped, so callers can report it and still proceed.
        PartialResult.PartialSuccess(result, HttpRequestUrlContextError(wrongSchemes, wrongAuthorities))
      }
    }

    @JvmStatic
    fun notEmpty(info: RequestUrlContextInfo?): RequestUrlContextInfo {
      return when(info) {
        is HttpRequestUrlContextInfo -> ensureNotEmpty(info, UrlConstants.HTTP_SCHEMES, LOCALHOST, ::HttpRequestUrlContextInfo)
        is NonHttpRequestUrlContextInfo -> ensureNotEmpty(info, listOf(""), LOCALHOST, ::NonHttpRequestUrlContextInfo)
        else -> DEFAULT_CONTEXT
      }
    }

    private fun ensureNotEmpty(
      info: RequestUrlContextInfo,
      defaultSchemes: List<String>,
      defaultAuthorities: List<String>,
      instantiator: (List<String>, List<String>) -> RequestUrlContextInfo
    ): RequestUrlContextInfo {
      // Replaces only the empty side with defaults. The instantiator keeps the HTTP or non-HTTP
      // variant, and a context with both lists filled is returned as the same instance.
      return when {
        info.schemes.isNotEmpty() && info.authorities.isNotEmpty() -> info
        info.schemes.isNotEmpty() -> instantiator(info.schemes, defaultAuthorities)
        info.authorities.isNotEmpty() -> instantiator(defaultSchemes, info.authorities)
        else -> instantiator(defaultSchemes, defaultAuthorities)
      }
    }

    private fun isAvailableSchemaByDefault(schemas: String) = UrlConstants.HTTP_SCHEMES.contains(schemas) || UrlConstants.WS_SCHEMES.contains(schemas)

    /**
     * Returns false for an empty collection, even though `all` alone would give true.
     */
    internal fun hasAvailableSchemesByDefault(schemes: Collection<String>): Boolean = schemes.isNotEmpty() && schemes.all(::isAvailableSchemaByDefault)
  }
}
