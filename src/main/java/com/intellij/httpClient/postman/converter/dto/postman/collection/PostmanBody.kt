/*
 * Carries one request body; graphql and options stay as untyped JSON trees.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.JsonNode

/**
 * Every field has a default, so omitted ones become null and disabled becomes false.
 */
data class PostmanBody(
  val mode: PostmanModeType? = null,
  val raw: String? = null,
  val graphql: JsonNode? = null,
  val urlencoded: List<PostmanUrlEncodedBodyAttribute>? = null,
  val formdata: List<PostmanFormDataAttribute>? = null,
  val file: PostmanFileBody? = null,
  val options: JsonNode? = null,
  val disabled: Boolean = false,
)
