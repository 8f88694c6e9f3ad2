/*
 * Turns an OpenAPI specification into a shell script of curl commands, one per operation of every
 * path, each built by feeding method, parameters, body and URL into a CurlRequestBuilder and then
 * calling build.
 */
package com.intellij.httpClient.converters.curl

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.microservices.client.generator.ClientExample
import com.intellij.microservices.client.generator.ClientGenerator
import com.intellij.microservices.oas.OasComponents
import com.intellij.microservices.oas.OasEndpointPath
import com.intellij.microservices.oas.OasOperation
import com.intellij.microservices.oas.OasParameterIn
import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.openapi.project.Project

class CurlClientGenerator : ClientGenerator {
  override fun getTitle(): String {
    return RestClientBundle.message("curl.client.generator.title")
  }

  override fun generate(project: Project, openApiSpecification: OpenApiSpecification): ClientExample? {
    // Commands are separated by a line of "###"; a specification with no operations yields empty
    // text.
    val text = openApiSpecification.paths.flatMap { path ->
      path.operations.map { operation -> generateCurlCommandForOperation(path, operation, openApiSpecification.components) }
    }.joinToString(separator = "\n###\n")
    return ClientExample.fromFileExtension(text, "sh")
  }

  private fun generateCurlCommandForOperation(path: OasEndpointPath, operation: OasOperation, components: OasComponents): String {
    val builder = CurlRequestBuilder()

    var url = "http://localhost/" + path.path.removePrefix("/")

    builder.withMethod(operation.method.methodName.uppercase())

    operation.parameters.forEach { param ->
      val schema = param.schema?.let { getRealSchema(it, components) }
      when (param.inPlace) {
        OasParameterIn.PATH -> {
          url = url.replace("{${param.name}}", getValue(schema))
        }
        OasParameterIn.QUERY -> {
          builder.withQueryParameters<RuntimeException> {
            it.addQueryParameter(param.name, getValue(schema))
          }
        }
        OasParameterIn.HEADER -> {
          // The header value is the parameter's location name, not a sample value.
          builder.withHeader(param.name, param.inPlace.placeName) { null }
        }
        OasParameterIn.COOKIE ->{}
      }
    }

    // A body is generated only when exactly one content type is declared; that type also becomes
    // the Content-Type header, and for JSON, getValue is used when no object body is produced.
    operation.requestBody?.content?.entries?.singleOrNull()?.also { (contentType, body) ->
      builder.withHeader("Content-Type", contentType) { null }
      val realBody = getRealSchema(body, components)
      val text = when (contentType) {
        "application/json" -> generateJsonBodyForObject(realBody, components)
        else -> null
      } ?: getValue(realBody)
      builder.withTextToSend(text)
    }

    builder.withUrl(url)

    return builder.build()
  }
}
