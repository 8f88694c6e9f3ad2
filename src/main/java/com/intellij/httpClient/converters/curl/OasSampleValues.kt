package com.intellij.httpClient.converters.curl

import com.intellij.microservices.oas.OasComponents
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaType

/** The schema that [schema] refers to among the [components] schemas (`#/components/schemas/Name`), or [schema] itself. */
internal fun getRealSchema(schema: OasSchema, components: OasComponents): OasSchema {
  val reference = schema.reference ?: return schema
  val referred = components.schemas[reference.substringAfterLast('/')] ?: return schema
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

/** A JSON object with a sample value for each property of [schema]; null when [schema] is not an object. */
internal fun generateJsonBodyForObject(schema: OasSchema): String? {
  if (schema.type != OasSchemaType.OBJECT) return null
  return schema.properties.orEmpty().joinToString(",\n", prefix = "{\n", postfix = "\n}") { "  \"${it.name}\": ${jsonValue(it.schema)}" }
}

private fun jsonValue(schema: OasSchema): String {
  val value = getValue(schema)
  return if (schema.type == OasSchemaType.STRING || schema.type == null && schema.default is String) "\"$value\"" else value
}
