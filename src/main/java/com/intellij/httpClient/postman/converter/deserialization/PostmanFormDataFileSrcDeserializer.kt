/*
 * Jackson deserializer for a form-data file source, which Postman writes either as one string or
 * as an array that is bound through postmanMapper into ListSrc.
 */
package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.treeToValue
import com.intellij.httpClient.postman.postmanMapper
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanFormDataFileSrc

class PostmanFormDataFileSrcDeserializer : JsonDeserializer<PostmanFormDataFileSrc>() {
    override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanFormDataFileSrc? {
        val node: JsonNode = parser.codec.readTree(parser) ?: return null

        return if (node.isTextual) {
            PostmanFormDataFileSrc.StringSrc(node.textValue())
        } else if (node.isArray) {
            PostmanFormDataFileSrc.ListSrc(postmanMapper.treeToValue(node))
        } else {
            // Objects, numbers, booleans and JSON null all produce no source at all.
            null
        }
    }
}
