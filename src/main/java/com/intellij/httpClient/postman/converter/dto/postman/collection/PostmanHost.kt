package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanHostDeserializer

/**
 * A host as one string, or as its dot-separated parts in order.
 */
@JsonDeserialize(using = PostmanHostDeserializer::class)
sealed class PostmanHost {
  data class HostString(val value: String) : PostmanHost()
  /**
   * Parts in order, so ["api", "example", "com"] stands for api.example.com.
   */
  data class HostObject(val items: List<String>) : PostmanHost()
}
