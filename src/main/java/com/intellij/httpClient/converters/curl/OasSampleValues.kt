package com.intellij.httpClient.converters.curl

import com.intellij.microservices.oas.OasComponents
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaType

/** The schema that [schema] refers to among the [components] schemas (`#/components/schemas/Name`), or [schema] itself. */
internal fun getRealSchema(schema: OasSchema, components: OasComponents): OasSchema {
  val reference = schema.reference ?: return schema
  // Only the last segment of the reference is looked up, so #/components/schemas/Pet finds Pet. An
  // unknown name leaves schema as it is.
  val referred = components.schemas[reference.substringAfterLast('/')] ?: return schema
  // A schema that refers to itself is returned instead of being resolved again.
  return if (referred === schema) schema else getRealSchema(referred, components)
}

/** A sample value of [schema] as plain text: its default or first enum value, else a value of its type. */
internal fun getValue(schema: OasSchema?): String {
  schema?.default?.let { return it.toString() }
  schema?.enum?.firstOrNull()?.let { return it }
  return when (schema?.type) {
    OasSchemaType.INTEGER -> "0"
    OasSchemaType.NUMBER -> "0.0"
    OasSchemaType.BOOLEAN -> "false"
    OasSchemaType.STRING -> "string"
    OasSchemaType.ARRAY -> "[]"
    OasSchemaType.OBJECT -> "{}"
    null -> "value"
  }
}

/**
 * A JSON object with a sample value for each property of [schema], where a property that is an object with properties
 * (a nested `$ref` resolved among the [components]) is filled the same way, unless it is one of the [enclosing] objects;
 * null when [schema] is not an object.
 */
internal fun generateJsonBodyForObject(schema: OasSchema, components: OasComponents, enclosing: Set<OasSchema> = emptySet()): String? {
  if (schema.type != OasSchemaType.OBJECT) return null
  val nested = enclosing + schema
  // Indentation follows depth: top-level properties get two spaces and the closing brace none,
  // while a nested object's properties get four and its brace two. No properties gives "{", an
  // empty line, "}".
  return schema.properties.orEmpty().joinToString(",\n", prefix = "{\n", postfix = "\n${"  ".repeat(enclosing.size)}}") {
    "${"  ".repeat(nested.size)}\"${it.name}\": ${jsonValue(getRealSchema(it.schema, components), components, nested)}"
  }
}

/** The JSON text of a sample value of [schema]; one of no type is a string unless its default is a number or boolean. */
private fun jsonValue(schema: OasSchema, components: OasComponents, enclosing: Set<OasSchema>): String {
  // Objects already on the path are not expanded again. They fall back to a plain sample such as
  // an unquoted {}.
  if (schema !in enclosing && !schema.properties.isNullOrEmpty()) generateJsonBodyForObject(schema, components, enclosing)?.let { return it }
  val value = getValue(schema)
  // For example, no type with default 5 gives 5, with default x gives "x", and a STRING with first
  // enum value red gives "red".
  return if (schema.type == OasSchemaType.STRING || schema.type == null && schema.default !is Number && schema.default !is Boolean) "\"$value\"" else value
}
