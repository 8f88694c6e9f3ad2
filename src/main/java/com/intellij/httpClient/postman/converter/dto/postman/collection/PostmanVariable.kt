package com.intellij.httpClient.postman.converter.dto.postman.collection

/**
 * Represents a variable in a Postman collection.
 */
data class PostmanVariable(
  val id: String?,
  val key: String?,
  val value: String?,
  val type: String?,
  val name: String?,
  val description: PostmanDescription?,
  val system: Boolean?,
  val disabled: Boolean = false,
)
