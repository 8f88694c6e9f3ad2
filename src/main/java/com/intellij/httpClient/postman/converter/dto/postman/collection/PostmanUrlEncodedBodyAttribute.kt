/*
 * Holds one key/value pair of a Postman urlencoded body; value may be null.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

data class PostmanUrlEncodedBodyAttribute(
  val key: String,
  val value: String?,
  val disabled: Boolean = false,
  val postmanDescription: PostmanDescription? = null,
)
