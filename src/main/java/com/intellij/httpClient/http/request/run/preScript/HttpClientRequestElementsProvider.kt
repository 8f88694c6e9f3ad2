/*
 * Gives pre-request scripts lazy access to one request's parts: body, URL and headers, each in a
 * raw form with variables left as written and a substituted form that uses the session
 * substitutor. It also exposes environment and session variables, the iteration and template
 * values. PSI is read inside read actions through a smart pointer, so if the request element is
 * gone, body and URL come back null and headers come back empty.
 */
package com.intellij.httpClient.http.request.run.preScript

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.getFullUrl
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableCommonSubstitutorImpl
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPsiElementPointer

class HttpClientRequestElementsProvider(
  private val request: SmartPsiElementPointer<HttpRequest>,
  val substitutor: HttpRequestVariableSessionSubstitutor,
  val method: String
) {
  /**
   * This is null when the substitutor is not the common implementation, and environment then falls
   * back to an empty one.
   */
  private val substitutorImpl = substitutor as? HttpRequestVariableCommonSubstitutorImpl

  val environment: HttpRequestEnvironment = substitutorImpl?.context?.environment ?: HttpRequestEnvironment.empty()

  /**
   * When this is null, getSessionVariable returns null for any name.
   */
  private val sessionVariables = substitutor.sessionProvider

  /**
   * Each lazy value is computed at most once, on first access, and its result stays cached
   * afterwards.
   */
  val rawBody: Lazy<String?> = lazy { calculateBody(HttpRequestVariableSubstitutor.withoutAnySubstitution()) }

  val substitutedBody: Lazy<String?> = lazy { calculateBody(substitutor) }

  val rawUrl: Lazy<String?> = lazy { calculateUrl(HttpRequestVariableSubstitutor.withoutAnySubstitution()) }

  val substitutedUrl: Lazy<String?> = lazy { calculateUrl(substitutor) }

  /**
   * The header list is read from PSI only when headers is first accessed.
   */
  val headers: Lazy<Headers> = lazy { Headers() }

  val project: Project get() = request.project

  fun getEnvironmentVariable(name: String): String? = runReadAction { environment.getVariableValue(name) }

  fun getSessionVariable(name: String): Any? = sessionVariables?.invoke(name)

  fun iteration(): Int? = substitutor.iteration()

  fun templateValue(number: Int): Any? = substitutor.templateValue(number)

  /**
   * The body is captured through withTextToSend. If it is called more than once, the last text
   * wins. If the element is missing or no text is supplied, the result is null.
   */
  private fun calculateBody(substitutor: HttpRequestVariableSubstitutor): String? = runReadAction {
    var providedRawTextValue: String? = null
    request.element?.let {
      // The builder only captures the body text; the request itself is never built
      HttpRequestPsiConverter.buildBody(it, substitutor, object : RequestBuilder<Nothing, RequestBuilder.RequestFormBodyPart> {
        // buildBody is expected to call only withTextToSend here, so reaching build fails loudly.
        override fun build(): Nothing = throw IllegalStateException("Cannot be here")

        override fun withTextToSend(text: String) {
          providedRawTextValue = text
        }
      })
    }
    return@runReadAction providedRawTextValue
  }

  /**
   * The result is null when the element is gone or has no full URL.
   */
  private fun calculateUrl(substitutor: HttpRequestVariableSubstitutor): String? = runReadAction {
    request.element?.getFullUrl(substitutor)?.toUrlString()
  }

  inner class Headers : Iterable<Headers.Header> {
    inner class Header(val name: String?, valueProvider: (HttpRequestVariableSubstitutor) -> String?) {
      /**
       * Each header value is resolved lazily, at most once per form, by calling the header's
       * getValue under a read action.
       */
      val rawValue = lazy { runReadAction { valueProvider(HttpRequestVariableSubstitutor.withoutAnySubstitution()) } }
      val substitutedValue = lazy { runReadAction { valueProvider(substitutor) } }
    }

    /**
     * The header snapshot is taken once, when Headers is constructed.
     */
    private val headers: List<Header> = buildList {
      runReadAction {
        val headerList = request.element?.headerFieldList ?: emptyList()
        headerList.forEach { header ->
          add(Header(header.name) { substitutor -> header.getValue(substitutor) })
        }
      }
    }

    override fun iterator(): Iterator<Header> = headers.iterator()

    /**
     * Names are matched case-insensitively. With duplicate headers the first one wins. A null name
     * returns null, and headers that have a null name never match.
     */
    fun getHeader(name: String?): Header? = name?.let {
      headers.find { header -> header.name?.lowercase() == name.lowercase() }
    }
  }
}
