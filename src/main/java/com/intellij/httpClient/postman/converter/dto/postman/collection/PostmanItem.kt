/*
 * Models one collection entry as either a single request or a named group of child entries.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanItemDeserializer

/**
 * Decoding goes through PostmanItemDeserializer instead of default binding, because Jackson cannot
 * instantiate the abstract sealed base.
 */
@JsonDeserialize(using = PostmanItemDeserializer::class)
sealed class PostmanItem {
  /**
   * A leaf entry, where request is the only required field.
   */
  data class Item(
    val id: String? = null,
    val name: String? = null,
    val description: PostmanDescription? = null,
    val variable: List<PostmanVariable>? = null,
    val event: List<PostmanEvent>? = null,
    val request: PostmanRequest,
    val response: List<PostmanResponse>? = null,
    val protocolProfileBehavior: JsonNode? = null,
  ) : PostmanItem()

  /**
   * Children in item may be groups themselves, so entries nest to any depth; only groups carry
   * auth.
   */
  data class ItemGroup(
    val name: String? = null,
    val description: PostmanDescription? = null,
    val variable: List<PostmanVariable>? = null,
    val item: List<PostmanItem>,
    val event: List<PostmanEvent>? = null,
    val auth: PostmanAuth? = null,
    val protocolProfileBehavior: JsonNode? = null,
  ) : PostmanItem()
}
