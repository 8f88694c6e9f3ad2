package com.intellij.httpClient.postman

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonMapperBuilder

/**
 * Reads Postman JSON: fields the DTOs do not name are skipped, and enum values match in any case.
 */
val postmanMapper: ObjectMapper = jacksonMapperBuilder()
  .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS)
  .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
  .build()
