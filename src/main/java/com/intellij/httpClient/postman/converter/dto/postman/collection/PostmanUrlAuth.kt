package com.intellij.httpClient.postman.converter.dto.postman.collection

/**
 * User info written into a URL before the host.
 */
data class PostmanUrlAuth(
  val user: String,
  val password: String? = null,
)
