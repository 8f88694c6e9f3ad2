// Stand-in for the host IDE's OpenAPI model: only the members this code calls. OpenApiSpecifications.read fills it
// from an OpenAPI JSON file.
package com.intellij.microservices.oas

class OpenApiSpecification(val paths: List<OasEndpointPath>, val components: OasComponents)

class OasEndpointPath(val path: String, val operations: List<OasOperation>)

class OasOperation(val method: OasHttpMethod, val parameters: List<OasParameter>, val requestBody: OasRequestBody?)

class OasRequestBody(val content: Map<String, OasSchema>)

class OasParameter(val name: String, val inPlace: OasParameterIn, val schema: OasSchema?)

class OasComponents(val schemas: Map<String, OasSchema>)

class OasProperty(val name: String, val schema: OasSchema)

enum class OasHttpMethod(val methodName: String) {
  GET("get"), PUT("put"), POST("post"), DELETE("delete"), OPTIONS("options"), HEAD("head"), PATCH("patch"), TRACE("trace")
}

enum class OasParameterIn(val placeName: String) {
  QUERY("query"), HEADER("header"), PATH("path"), COOKIE("cookie")
}

enum class OasSchemaType {
  STRING, NUMBER, INTEGER, BOOLEAN, ARRAY, OBJECT
}

/** A schema; one that only refers to a component (`$ref`) has no type and the reference. */
class OasSchema(
  val type: OasSchemaType?,
  val format: String? = null,
  val default: Any? = null,
  val items: OasSchema? = null,
  val properties: List<OasProperty>? = null,
  val required: List<String>? = null,
  val enum: List<String>? = null,
  @get:JvmName("getReferenceValue") val reference: String? = null,
) {
  fun getReference(): String? = reference
}
