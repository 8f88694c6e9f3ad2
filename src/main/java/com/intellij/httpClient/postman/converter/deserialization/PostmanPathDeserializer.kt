package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.intellij.httpClient.postman.postmanMapper
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanPath
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanPathItem

/**
 * Class for custom deserialization from JSON to [PostmanPath]
 *
 * As a "Path" might either be a String or an array of path elements,
 * we delegate deserialization to PostmanPath subclass [PostmanPath.PathObject] when required
 *
 */
class PostmanPathDeserializer : JsonDeserializer<PostmanPath>() {
  /**
   * A bare string becomes a path string, an array becomes a list of path elements, and any other
   * shape yields null.
   */
  override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanPath? {
    val node: JsonNode = parser.codec.readTree(parser) ?: return null
    return when {
      node.isTextual -> PostmanPath.PathString(node.textValue())
      // Element order is kept, since it gives the order of the path segments.
      node.isArray -> PostmanPath.PathObject(
        postmanMapper.readValue(postmanMapper.treeAsTokens(node), object : TypeReference<MutableList<PostmanPathItem>>() {}
        ))
      else -> null
    }
  }
}
