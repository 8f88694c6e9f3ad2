/*
 * Models a description given either as a plain string or as an object with content, type and
 * version.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanDescriptionSerializer

@JsonDeserialize(using = PostmanDescriptionSerializer::class)
sealed class PostmanDescription {
  data class DescriptionString(val value: String) : PostmanDescription()

  /**
   * Each object field is nullable, so partial objects still fit.
   */
  data class DescriptionObject(
    val content: String?,
    val type: String?,
    val version: String?,
  ) : PostmanDescription()
}
