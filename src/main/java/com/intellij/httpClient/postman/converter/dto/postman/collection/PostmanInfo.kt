/*
 * Holds collection metadata, where name and schema are required and description and version are
 * optional.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

data class PostmanInfo(
  val name: String,
  val postmanDescription: PostmanDescription? = null,
  val postmanVersion: PostmanVersion? = null,
  val schema: String,
)
