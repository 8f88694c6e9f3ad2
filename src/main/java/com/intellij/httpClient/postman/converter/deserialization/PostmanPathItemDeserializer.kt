/*
 * Jackson deserializer that reads one path segment as a string or as an object, and any other JSON
 * shape as null.
 */
package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanPathItem

class PostmanPathItemDeserializer : JsonDeserializer<PostmanPathItem>() {
  override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanPathItem? {
    val node: JsonNode = parser.codec.readTree(parser) ?: return null
    return when {
      node.isTextual -> PostmanPathItem.PathItemString(node.textValue())
      // Missing fields read as null, and so do type or value when they are not strings.
      node.isObject -> PostmanPathItem.PathItemObject(node.get("type")?.textValue(), node.get("value")?.textValue())
      else -> null
    }
  }
}
