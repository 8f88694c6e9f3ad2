/*
 * Holds one header of a Postman request; headers are active unless disabled is set.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

data class PostmanHeaderItem(
  val key: String,
  val value: String,
  val disabled: Boolean = false,
  val postmanDescription: PostmanDescription? = null,
)
