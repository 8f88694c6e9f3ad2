/*
 * Jackson deserializer for Postman headers, which may arrive as one string, as an array of strings
 * or as an array of header objects. Each shape maps to its own PostmanHeader variant, and array
 * contents are bound through the shared postmanMapper.
 */
package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.module.kotlin.treeToValue
import com.intellij.httpClient.postman.postmanMapper
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanHeader

class PostmanHeaderDeserializer : JsonDeserializer<PostmanHeader>() {
    override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanHeader? {
        val node = parser.codec.readTree<JsonNode>(parser) ?: return null

        if (node.isTextual) {
            return PostmanHeader.PostmanHeaderString(node.textValue())
        }

        if (node.isArray) {
            val arrayNode = node as ArrayNode
            // An empty array gives an empty PostmanHeaderList, since no element exists to decide
            // its kind.
            if (arrayNode.isEmpty) {
                return PostmanHeader.PostmanHeaderList(emptyList())
            }

            // The first element decides whether this is a list of plain strings or of header objects
            val firstElement = arrayNode[0]
            return if (firstElement.isTextual) {
                PostmanHeader.PostmanHeaderList(postmanMapper.treeToValue(arrayNode))
            } else {
                // The whole array is bound by the first element's kind, so for ["a", {…}] the
                // binding to a string list is tried even though the second element is an object.
                PostmanHeader.PostmanHeaderObject(postmanMapper.treeToValue(arrayNode))
            }
        }

        // Any other shape, such as a number or a single object, yields null.
        return null
    }
}
