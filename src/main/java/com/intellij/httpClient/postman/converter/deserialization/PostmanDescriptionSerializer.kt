/*
 * Jackson deserializer that turns a description node into one of PostmanDescription's two cases,
 * chosen by the JSON shape; any other shape, such as a number or an array, reads as null.
 */
package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanDescription

/**
 * Reads a description given as a string or as an object with content, type and version.
 */
class PostmanDescriptionSerializer : JsonDeserializer<PostmanDescription>() {
  override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanDescription? {
    // When readTree yields no node, the result is null and no error is raised.
    val node: JsonNode = parser.codec.readTree(parser) ?: return null
    return when {
      node.isTextual -> PostmanDescription.DescriptionString(node.textValue())
      // A missing field reads as null; content and type read as null when they are not strings.
      // Version uses asText, so a number 2 becomes "2" and a JSON null becomes the text "null".
      node.isObject -> PostmanDescription.DescriptionObject(node.get("content")?.textValue(),
                                                            node.get("type")?.textValue(),
                                                            node.get("version")?.asText())
      else -> null
    }
  }
}
