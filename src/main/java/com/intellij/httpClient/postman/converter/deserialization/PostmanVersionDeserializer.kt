/*
 * Jackson deserializer that keeps a string version as it is and binds an object version to
 * VersionObject; any other shape reads as null.
 */
package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.treeToValue
import com.intellij.httpClient.postman.postmanMapper
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanVersion

class PostmanVersionDeserializer : JsonDeserializer<PostmanVersion>() {
  override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanVersion? {
    val node: JsonNode = parser.codec.readTree(parser) ?: return null
    return when {
      node.isTextual -> PostmanVersion.VersionString(node.textValue())
      // The object is bound by the shared postmanMapper, not by this parser's codec, so that
      // mapper's settings decide how its fields are read.
      node.isObject -> postmanMapper.treeToValue<PostmanVersion.VersionObject>(node)
      else -> null
    }
  }
}
