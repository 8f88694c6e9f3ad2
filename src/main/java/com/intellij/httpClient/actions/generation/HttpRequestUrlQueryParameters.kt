package com.intellij.httpClient.actions.generation

import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaType

/** The query parameters of a URL, by name, with the type of value the generated request gets for each. */
class HttpRequestUrlQueryParameters(val parameters: Map<String, QueryValueType>) {
  enum class QueryValueType {
    INTEGER, NUMBER, STRING, BOOLEAN, UUID, UNKNOWN;

    companion object {
      /**
       * A null schema, or any type not listed here, gives UNKNOWN.
       */
      fun of(schema: OasSchema?): QueryValueType = when (schema?.type) {
        OasSchemaType.INTEGER -> INTEGER
        OasSchemaType.NUMBER -> NUMBER
        OasSchemaType.BOOLEAN -> BOOLEAN
        // A string with format "uuid" becomes UUID; any other format stays STRING.
        OasSchemaType.STRING -> if (schema.format == "uuid") UUID else STRING
        else -> UNKNOWN
      }
    }
  }

  companion object {
    /**
     * A shared instance for targets that have no specification.
     */
    val EMPTY: HttpRequestUrlQueryParameters = HttpRequestUrlQueryParameters(emptyMap())
  }
}
