/*
 * Converts a Postman URL field, which may be a bare JSON string or an object, into a PostmanUrl
 * for Jackson. A string node becomes UrlString right away. An object node has each known key read
 * on its own and is assembled into UrlObject. Absent keys stay null. Nested parts are handed back
 * to postmanMapper so their own type mappings apply.
 */
package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.intellij.httpClient.postman.postmanMapper
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanHost
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanPath
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanUrl
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanUrlAuth
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanQuery
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanVariable

internal class PostmanUrlDeserializer : JsonDeserializer<PostmanUrl>() {
  override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanUrl? {
    // When the codec yields no tree, null is returned in place of a URL.
    val node: JsonNode = parser.codec.readTree(parser) ?: return null
    if (node.isTextual) {
      return PostmanUrl.UrlString(node.textValue())
    }
    val raw: String? = node.get("raw")?.textValue()
    val protocol: String? = node.get("protocol")?.textValue()
    // treeAsTokens replays the already-parsed subtree as tokens, so postmanMapper can deserialize
    // it without reparsing the source.
    val host: PostmanHost? = node.get("host")?.let {
      postmanMapper.readValue(
        postmanMapper.treeAsTokens(it),
        object : TypeReference<PostmanHost>() {}
      )
    }
    val path: PostmanPath? = node.get("path")?.let {
      postmanMapper.readValue(
        postmanMapper.treeAsTokens(it),
        object : TypeReference<PostmanPath>() {}
      )
    }
    // textValue returns null for non-text nodes, so a numeric port such as 8080 gives null here,
    // not "8080".
    val port: String? = node.get("port")?.textValue()
    // The anonymous TypeReference keeps the list element type, so each entry becomes a
    // PostmanQuery rather than a generic map.
    val query: List<PostmanQuery>? = node.get("query")?.let {
      postmanMapper.readValue(
        postmanMapper.treeAsTokens(it),
        object : TypeReference<List<PostmanQuery>>() {}
      )
    }
    val hash: String? = node.get("hash")?.textValue()
    val variable: List<PostmanVariable>? = node.get("variable")?.let {
      postmanMapper.readValue(
        postmanMapper.treeAsTokens(it),
        object : TypeReference<List<PostmanVariable>>() {}
      )
    }
    val auth: PostmanUrlAuth? = node.get("auth")?.let {
      postmanMapper.readValue(
        postmanMapper.treeAsTokens(it),
        object : TypeReference<PostmanUrlAuth>() {}
      )
    }
    return PostmanUrl.UrlObject(raw, protocol, host, path, port, query, hash, variable, auth)
  }
}
