package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.httpClient.actions.generation.HttpRequestUrlPathInfo
import com.intellij.httpClient.actions.generation.MethodSubstitutionStrategy

/** One request per URL, with its first method; the others are offered in the editor. */
object GenerateFirstMethodStrategy : MethodSubstitutionStrategy {
  /**
   * info.methods must not be empty, because first() throws NoSuchElementException on an empty
   * collection.
   */
  override fun getMethodsForRequest(info: HttpRequestUrlPathInfo): List<MethodSubstitutionStrategy.RequestMethod> =
    listOf(MethodSubstitutionStrategy.RequestMethod(info.methods.first()))
}
