/*
 * Holds one event entry; listen is required, and script may be absent.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

data class PostmanEvent(
  val id: String? = null,
  val listen: String,
  val script: PostmanScript? = null,
  val disabled: Boolean = false,
)
