/*
 * Jackson deserializer for a Postman exec value. A JSON string is wrapped as ExecString. Any other
 * node is bound through the shared postmanMapper into the type carried by ExecObject.
 */
package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.treeToValue
import com.intellij.httpClient.postman.postmanMapper
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanExec

class PostmanExecDeserializer : JsonDeserializer<PostmanExec>() {
    override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanExec? {
        // An empty tree yields null rather than an ExecObject.
        val node: JsonNode = parser.codec.readTree(parser) ?: return null

        return if (node.isTextual) {
            PostmanExec.ExecString(node.textValue())
        } else {
            PostmanExec.ExecObject(postmanMapper.treeToValue(node))
        }
    }
}
