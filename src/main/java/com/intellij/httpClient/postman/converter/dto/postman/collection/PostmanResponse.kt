package com.intellij.httpClient.postman.converter.dto.postman.collection

/**
 * An example response saved with a request.
 */
data class PostmanResponse(
  val id: String? = null,
  val name: String? = null,
  val originalRequest: PostmanRequest? = null,
  val status: String? = null,
  val code: Int? = null,
  val header: PostmanHeader? = null,
  val body: String? = null,
)
