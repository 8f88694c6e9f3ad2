package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanPathItemDeserializer

/**
 * One path segment: a plain string, or an object whose value holds the segment.
 */
@JsonDeserialize(using = PostmanPathItemDeserializer::class)
sealed class PostmanPathItem {
  data class PathItemString(val value: String) : PostmanPathItem()
  /**
   * Both fields are null when the object lacks them or they are not strings.
   */
  data class PathItemObject(val type: String?, val value: String?) : PostmanPathItem()
}
