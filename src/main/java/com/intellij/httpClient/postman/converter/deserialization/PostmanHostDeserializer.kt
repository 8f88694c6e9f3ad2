package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.intellij.httpClient.postman.postmanMapper
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanHost

/**
 * Class for custom deserialization from JSON to [PostmanHost]
 *
 * As a "Host" might either be a String, representing an explicit URL, or an array of Strings to concatenate in order to get an explicit URL,
 * we delegate deserialization to [PostmanHost] subclass [PostmanHost.HostObject] when required
 *
 */

class PostmanHostDeserializer : JsonDeserializer<PostmanHost>() {
  /**
   * Accepts a bare string or an array of strings; any other JSON shape (number, object, boolean)
   * yields null instead of an error, so callers must tolerate a missing host.
   */
  override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanHost? {
    val node: JsonNode = parser.codec.readTree(parser) ?: return null
    return when {
      node.isTextual -> PostmanHost.HostString(node.textValue())
      // Array elements are kept in their given order, since they are concatenated to form the
      // host.
      node.isArray -> PostmanHost.HostObject(
        postmanMapper.readValue(postmanMapper.treeAsTokens(node), object : TypeReference<MutableList<String>>() {}
        ))
      else -> null
    }
  }
}
