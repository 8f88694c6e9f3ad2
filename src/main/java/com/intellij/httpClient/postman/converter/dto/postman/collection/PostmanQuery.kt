package com.intellij.httpClient.postman.converter.dto.postman.collection

/**
 * One query parameter of a URL object; key and value may both be null.
 */
data class PostmanQuery(
  val key: String? = null,
  val value: String? = null,
  val disabled: Boolean = false,
  val description: PostmanDescription? = null,
)
