/*
 * One auth attribute: a string key, a value of any JSON type, and an optional type.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

public data class PostmanAuthAttribute(
  val key: String,
  val value: Any?,
  val type: String? = null,
)
