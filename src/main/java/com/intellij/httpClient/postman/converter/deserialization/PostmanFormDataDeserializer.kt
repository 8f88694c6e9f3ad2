/*
 * Jackson deserializer that builds a form-data entry from its JSON node. It reads the common
 * fields once, then splits on the "type" field into a file entry or a text entry. The description,
 * and for files the src, are bound through the shared postmanMapper.
 */
package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.treeToValue
import com.intellij.httpClient.postman.postmanMapper
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanDescription
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanFormDataAttribute
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanFormDataFileSrc

class PostmanFormDataDeserializer : JsonDeserializer<PostmanFormDataAttribute>() {
    override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanFormDataAttribute? {
        val node = parser.codec.readTree<JsonNode>(parser) ?: return null

        // A missing or non-text key becomes "unknown" instead of failing.
        val key = node.get("key")?.textValue() ?: "unknown"
        val type = node.get("type")?.textValue()
        // A missing disabled flag means enabled. A text value such as "true" is converted by
        // Jackson's asBoolean.
        val disabled = node.get("disabled")?.asBoolean() ?: false
        val contentType = node.get("contentType")?.textValue()

        val description = node.get("description")?.let { postmanMapper.treeToValue<PostmanDescription>(it) }

        // Only the exact type "file" gives a FileFormData, which keeps the original type. Every
        // other type, including a missing one, gives a TextFormData whose type is forced to
        // "text".
        return if (type == "file") {
            val src = node.get("src")?.let { postmanMapper.treeToValue<PostmanFormDataFileSrc>(it) }

            PostmanFormDataAttribute.FileFormData(key, src, disabled, type, contentType, description)
        } else {
            PostmanFormDataAttribute.TextFormData(
                key = key,
                value = node.get("value")?.textValue(),
                disabled = disabled,
                type = "text",
                contentType = contentType,
                postmanDescription = description
            )
        }
    }
}
