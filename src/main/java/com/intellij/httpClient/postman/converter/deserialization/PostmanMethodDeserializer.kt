/*
 * Jackson deserializer that reads a method string and maps it to a known method type when one
 * matches.
 */
package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanMethod
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanMethodType

/**
 * A method named in PostmanMethodType (in any case) becomes a MethodObject; any other text is kept as it is.
 */
class PostmanMethodDeserializer : JsonDeserializer<PostmanMethod>() {
  override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanMethod? {
    val node: JsonNode = parser.codec.readTree(parser) ?: return null
    // A non-string node, such as a number, gives null instead of an error.
    if (!node.isTextual) return null
    val text = node.textValue()
    // The match is a linear scan ignoring case: "post" gives MethodObject(POST), while "FOO" gives
    // MethodString("FOO") with its case kept.
    return PostmanMethodType.entries.find { it.name.equals(text, ignoreCase = true) }
             ?.let { PostmanMethod.MethodObject(it) }
           ?: PostmanMethod.MethodString(text)
  }
}
