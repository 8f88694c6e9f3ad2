/*
 * Works out what a generated HTTP request should carry after its request line by looking up an
 * OpenAPI specification for each resolved URL target. Content types from the target, from the
 * caller and from every request body in the specification are merged into one set. A JSON body
 * schema is taken from the specification, and references in it are resolved against its
 * components. The `requestContextData` function then picks the `RequestBody` variant. When several
 * targets resolve, the first one that gives a non-empty result wins.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.template.Template
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaType
import com.intellij.microservices.oas.OasSpecificationProvider
import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.microservices.oas.serialization.findSinglePathRequestBodyData
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.resolveTargets
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresReadLock

/** What a generated request gets below its request line: nothing, a Content-Type, a Content-Type with a JSON body, or a template. */
sealed class RequestBody {
  object Empty : RequestBody()
  class OnlyContentTypes(val contentTypes: Set<String>) : RequestBody()
  /**
   * Only built when the content type set is non-empty and a JSON schema was found.
   */
  class ContentTypesAndJsonRequestBody(val contentTypes: Set<String>, val requestBodySchema: OasSchema) : RequestBody()
  class CustomRequestBodyTemplate(val bodyTemplate: Template) : RequestBody()
}

/**
 * Passes no known content types, so only the target's own types and the specification's types can
 * count.
 */
@RequiresReadLock
fun computeRequestBodyFor(urlTargetInfo: UrlTargetInfo): RequestBody = computeContextFromOas(urlTargetInfo)

@RequiresReadLock
fun computeRequestBodyFor(project: Project, urlPathContext: UrlPathContext): RequestBody {
  val urlTargetInfos = urlPathContext.resolveTargets(project)
  return computeRequestContextForUrlTargetInfos(urlTargetInfos, urlPathContext.contentTypes)
}

/**
 * The sequence is lazy, so targets after the first non-Empty result are never looked up. A target
 * without a specification still yields `OnlyContentTypes` when `knownContentTypes` holds a
 * non-wildcard type, so it can win before a later target that has one.
 */
private fun computeRequestContextForUrlTargetInfos(resolvedTargets: Set<UrlTargetInfo>, knownContentTypes: Set<String>): RequestBody {
  return resolvedTargets.asSequence()
           .map { computeContextFromOas(it, knownContentTypes) }
           .firstOrNull { it !is RequestBody.Empty }
         ?: requestContextData(knownContentTypes)
}

private fun computeContextFromOas(urlTargetInfo: UrlTargetInfo, knownContentTypes: Set<String> = emptySet()): RequestBody {
  // Without a specification, the target's own content types are not merged in; only
  // `knownContentTypes` decide the result.
  val oas = OasSpecificationProvider.getOasSpecification(urlTargetInfo)
            ?: return requestContextData(knownContentTypes)
  val jsonBody = oas.computeJsonBodySchemaOrNull()
  val contentTypes = buildSet {
    addAll(urlTargetInfo.contentTypes)
    addAll(knownContentTypes)
    addAll(oas.contentTypesFromOas())
  }
  return requestContextData(contentTypes, jsonBody)
}

private fun requestContextData(contentTypes: Set<String>, jsonBody: OasSchema? = null): RequestBody {
  return when {
    contentTypes.isNotEmpty() && jsonBody != null -> RequestBody.ContentTypesAndJsonRequestBody(contentTypes, jsonBody)
    // a set holding only the wildcard type gives no useful content type
    contentTypes.isNotEmpty() && contentTypes.any { it != "*/*" } ->  RequestBody.OnlyContentTypes(contentTypes)
    else -> RequestBody.Empty
  }
}

/**
 * Gathers request body media types from every path and operation in the specification, not just
 * the one matching the target.
 */
private fun OpenApiSpecification.contentTypesFromOas(): Set<String> = buildSet {
  for (path in paths) {
    for (operation in path.operations) {
      operation.requestBody?.content?.keys?.let { addAll(it) }
    }
  }
}

private fun OpenApiSpecification.computeJsonBodySchemaOrNull(): OasSchema? {
  // Returns null when the lookup for an "application/json" request body yields nothing.
  val schema = findSinglePathRequestBodyData(this, "application/json") ?: return null
  val components = components?.schemas
  return schema.getIndependentBodySchema(components)
}

// Resolves references against the components so the schema can be used on its own
private fun OasSchema.getIndependentBodySchema(components: Map<String, OasSchema>?): OasSchema? {
  return when (type) {
    // A schema with no type is treated as a reference. The result is null when the specification
    // has no component schemas or the schema has no reference.
    null -> components?.let { getSchemaByReference(components, reference) }
    OasSchemaType.ARRAY -> {
      // Arrays are rebuilt so their items are resolved recursively. Only type, format, default and
      // required are copied; object schemas are returned unchanged, with their property references
      // left as they are.
      val itemsBodySchema = items?.getIndependentBodySchema(components)
      return OasSchema(type, format, default, itemsBodySchema, required = required)
    }
    else -> this
  }
}

private fun getSchemaByReference(components: Map<String, OasSchema>, reference: String?): OasSchema? {
  if (reference == null) return null
  // Looks up a reference such as "#/components/schemas/Pet" by its last segment, "Pet", so two
  // components would clash only if their names matched.
  val schemaReference = reference.substringAfterLast("/")
  return components[schemaReference]
}
