package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.actions.generation.HttpRequestUrlQueryParameters.QueryValueType
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.unwrap
import com.intellij.httpClient.executor.util.unwrapError
import com.intellij.microservices.oas.OasParameterIn
import com.intellij.microservices.oas.OasSpecificationProvider
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * The generation request of [urls] sent to [schemes] and [authorities]: an error when no scheme or authority can be
 * used, or no URL makes a valid request; a partial success names the schemes, authorities and URLs left out.
 */
@RequiresReadLock
fun createGenerationRequest(project: Project, schemes: List<String>, authorities: List<String>, urls: List<HttpRequestUrlPathInfo>)
  : PartialResult<HttpRequestUrlsGenerationRequest, HttpRequestPresentableError> {
  // The context can itself be partial: usable schemes and authorities, plus an error naming the
  // rest.
  val context = RequestUrlContextInfo.create(project, schemes, authorities)
  // With no usable context at all, its error is returned as is and the URLs are not checked.
  val contextInfo = context.unwrap() ?: return PartialResult.Error(context.unwrapError()!!)
  // Each URL is checked on its own; invalid ones become errors and do not fail the whole request.
  val (validUrls, invalidUrls) = urls.partition { UrlChecker.isValidRequest(project, url = it.url) }
  val errors = listOfNotNull<HttpRequestPresentableError>(context.unwrapError()) + invalidUrls.map { HttpRequestUrlTemplateError(it.url) }
  // A single error stays as is, several are wrapped, and none gives null. A context error plus 2
  // bad URLs gives an aggregate of 3.
  val error = errors.singleOrNull() ?: errors.takeIf { it.isNotEmpty() }?.let(::AggregateHttpRequestPresentableError)
  // When every URL is invalid, the result is an error. With no URLs and a clean context, this is
  // an aggregate of no errors, whose message is empty.
  if (validUrls.isEmpty()) return PartialResult.Error(error ?: AggregateHttpRequestPresentableError(errors))
  val request = HttpRequestUrlsGenerationRequest(validUrls, contextInfo)
  // A partial success keeps the request and carries the errors of the parts left out.
  return if (error == null) PartialResult.Success(request) else PartialResult.PartialSuccess(request, error)
}

/** The requests that could be made, and the errors of the others. */
fun Iterable<PartialResult<HttpRequestUrlsGenerationRequest, HttpRequestPresentableError>>.toMaybeGenerationRequests()
  : MaybeHttpRequestUrlsGenerationRequest {
  // orEmpty turns a missing value into an empty list of requests.
  val aggregated = aggregateErrors()
  return MaybeHttpRequestUrlsGenerationRequest(aggregated.unwrap().orEmpty(), aggregated.unwrapError())
}

/** The URL of a URL target: its path with variables as `{{name}}`, its methods (GET if it names none), query and body. */
fun UrlTargetInfo.toUrlPathInfo(): HttpRequestUrlPathInfo =
  HttpRequestUrlPathInfo.Lazy(path.toRequestPath(), methods.ifEmpty { setOf("GET") }.toList()) { info ->
    HttpRequestUrlPathInfo.Computed(info, info.url, info.methods, queryParametersFromOas(), computeRequestBodyFor(this))
  }

/**
 * Example: segments users and {id} give `/users/{{id}}`; no segments at all give `/`.
 */
fun UrlPath.toRequestPath(): String = segments.joinToString("/", prefix = "/") {
  when (it) {
    is UrlPath.PathSegment.Exact -> it.value
    is UrlPath.PathSegment.Variable -> "{{${it.variableName}}}"
  }
}

/** The query parameters of the target's operations in its OpenAPI specification, typed by their schemas. */
internal fun UrlTargetInfo.queryParametersFromOas(): HttpRequestUrlQueryParameters {
  // Without a specification there are no query parameters.
  val specification = OasSpecificationProvider.getOasSpecification(this) ?: return HttpRequestUrlQueryParameters.EMPTY
  // Parameters are gathered from every path and operation of the specification; when a name
  // repeats, the last type wins.
  return HttpRequestUrlQueryParameters(specification.paths.asSequence()
                                         .flatMap { it.operations }
                                         .flatMap { it.parameters }
                                         .filter { it.inPlace == OasParameterIn.QUERY }
                                         .associate { it.name to QueryValueType.of(it.schema) })
}
