package com.intellij.httpClient.postman.converter.dto.postman.collection

/**
 * A body taken from a file (src) or given inline (content).
 */
data class PostmanFileBody(
  val src: String? = null,
  val content: String? = null,
)
