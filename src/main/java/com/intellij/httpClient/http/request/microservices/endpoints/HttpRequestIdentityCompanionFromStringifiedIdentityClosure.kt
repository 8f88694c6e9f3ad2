/*
 * Yields a request's URL strings, then its methods, then its schemes, then its authorities,
 * sorting each group so that equal requests produce identical sequences whatever their input
 * order; invoke runs the yielding lambda on the given SequenceScope.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest

internal class HttpRequestIdentityCompanionFromStringifiedIdentityClosure(
  private val request: HttpRequestUrlsGenerationRequest,
) : suspend (SequenceScope<String>) -> Unit {

  // SequenceScope only allows yielding from a lambda that has it as receiver
  private val yieldParts: suspend SequenceScope<String>.() -> Unit = {
    yieldAll(request.urls.map { it.url }.sorted())
    yieldAll(request.urls.flatMap { it.methods }.sorted())
    yieldAll(request.context.schemes.sorted())
    yieldAll(request.context.authorities.sorted())
  }

  override suspend fun invoke(scope: SequenceScope<String>) = yieldParts(scope)
}
