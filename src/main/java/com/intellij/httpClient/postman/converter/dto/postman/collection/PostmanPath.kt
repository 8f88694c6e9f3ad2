package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanPathDeserializer

/**
 * A URL path as one string, or as its segments in order.
 */
@JsonDeserialize(using = PostmanPathDeserializer::class)
sealed class PostmanPath {
  data class PathString(val value: String) : PostmanPath()
  /**
   * Segments in order, so "users" and ":id" stand for users/:id. Each segment is a string or an
   * object.
   */
  data class PathObject(val items: List<PostmanPathItem>) : PostmanPath()
}
