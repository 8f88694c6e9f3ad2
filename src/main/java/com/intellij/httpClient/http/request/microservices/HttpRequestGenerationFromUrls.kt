/*
 * Turns a URL found in code into HTTP client generation requests, and finds the request that owns
 * an injected body file. Generation runs inside a read action. The path info is lazy, so resolving
 * the URL's targets, collecting their query parameters and computing the body happen only when
 * that info is computed.
 */
package com.intellij.httpClient.http.request.microservices

import com.intellij.httpClient.actions.generation.HttpRequestUrlPathInfo
import com.intellij.httpClient.actions.generation.HttpRequestUrlQueryParameters
import com.intellij.httpClient.actions.generation.MaybeHttpRequestUrlsGenerationRequest
import com.intellij.httpClient.actions.generation.computeRequestBodyFor
import com.intellij.httpClient.actions.generation.createGenerationRequest
import com.intellij.httpClient.actions.generation.queryParametersFromOas
import com.intellij.httpClient.actions.generation.toMaybeGenerationRequests
import com.intellij.httpClient.actions.generation.toRequestPath
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.resolveTargets
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.util.parentOfType

/**
 * The request of a URL written in code: its path, methods (GET if it names none), the query parameters of the
 * endpoints it resolves to and the body they take.
 */
fun generationRequestsFromUrlPathContext(project: Project, urlPathContext: UrlPathContext): MaybeHttpRequestUrlsGenerationRequest =
  runReadAction {
    // With no methods in the context, GET is used, so the info never has an empty method list.
    val url = HttpRequestUrlPathInfo.Lazy(urlPathContext.path.toRequestPath(), urlPathContext.methods.ifEmpty { setOf("GET") }.toList()) { info ->
      val targets = urlPathContext.resolveTargets(project)
      // The parameters of all resolved targets go into one map. For a name that several targets
      // share, associate keeps the value of the last target.
      val queryParameters = targets.flatMap { it.queryParametersFromOas().parameters.entries }.associate { it.key to it.value }
      HttpRequestUrlPathInfo.Computed(info, info.url, info.methods, HttpRequestUrlQueryParameters(queryParameters),
                                      computeRequestBodyFor(project, urlPathContext))
    }
    // Builds a single generation request from the context's schemes and authorities, holding just
    // this one URL.
    listOf(createGenerationRequest(project, urlPathContext.schemes, urlPathContext.authorities, listOf(url))).toMaybeGenerationRequests()
  }

/** The request whose body [file] is injected into. */
internal fun getHttpRequestByInjectedBodyFile(file: PsiFile): HttpRequest? =
  InjectedLanguageManager.getInstance(file.project).getInjectionHost(file)?.parentOfType<HttpRequest>(withSelf = true)
