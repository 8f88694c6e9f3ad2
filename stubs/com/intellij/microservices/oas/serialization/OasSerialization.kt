// Stand-in for the host IDE's OpenAPI serialization helpers: only the members this code calls.
package com.intellij.microservices.oas.serialization

import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OpenApiSpecification

/** The request body schema of [contentType] when [specification] has a single path. */
fun findSinglePathRequestBodyData(specification: OpenApiSpecification, contentType: String): OasSchema? =
  specification.paths.singleOrNull()?.operations?.firstNotNullOfOrNull { it.requestBody?.content?.get(contentType) }
