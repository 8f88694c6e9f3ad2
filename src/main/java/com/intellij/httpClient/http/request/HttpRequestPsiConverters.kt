/*
 * Computes a request's URL after variable substitution. The shared PSI converter runs under a read
 * action and writes into a small builder that keeps only the URL and the query pairs.
 */
package com.intellij.httpClient.http.request

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.util.IntellijInternalApi
import com.intellij.util.ThrowableConsumer

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@IntellijInternalApi
fun HttpRequest.getFullUrl(substitutor: HttpRequestVariableSubstitutor): HttpRequestUrlAccessor? {
  // The result is null when the path is blank, for example when withUrl is never called and the
  // initial "" remains.
  return ReadAction.compute<HttpRequestUrlAccessor, Throwable> {
    val builder = object : RequestBuilder<HttpRequestUrlAccessor, RequestBuilder.RequestFormBodyPart> {
      private var url: String = ""
      private val query: MutableList<Pair<String, String>> = mutableListOf()

      override fun withUrl(url: String) {
        this.url = url
      }

      override fun <E : Throwable?> withQueryParameters(queryInitializer: ThrowableConsumer<RequestBuilder.QueryBuilder, E>) {
        // Pairs are kept in the order received, duplicates included.
        queryInitializer.consume { key, value ->
          query.add(key to value)
        }
      }

      override fun build(): HttpRequestUrlAccessor = HttpRequestUrlAccessor(url, query)
    }

    HttpRequestPsiConverter.putUrlToBuilder(this, substitutor.invalidVariablesAware(false), builder)

    builder.build()
  }.takeIf { it.path.isNotBlank() }
}
