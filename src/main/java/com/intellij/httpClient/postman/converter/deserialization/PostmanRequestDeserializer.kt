/*
 * Builds a Postman request from either of its two JSON forms. A text node becomes a RequestString
 * holding the text as is. Any other node is treated as an object: each of eight known fields is
 * looked up separately and converted through postmanMapper, and absent fields stay null. For
 * example, {"method":"GET","url":"x"} gives a RequestObject with url and method set and the other
 * six null.
 */
package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.intellij.httpClient.postman.postmanMapper
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuth
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanBody
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanCertificate
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanDescription
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanHeader
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanMethod
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanProxy
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanRequest
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanUrl

/**
 * Class for custom deserialization from JSON to [PostmanRequest]
 *
 * As a "Request" might either be a simple String or an object, we delegate deserialization
 * to PostmanRequest subclass [PostmanRequest.RequestObject] when required
 *
 */
class PostmanRequestDeserializer : JsonDeserializer<PostmanRequest>() {
  override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanRequest? {
    // A null tree means no content, so no request is returned.
    val node: JsonNode = parser.codec.readTree(parser) ?: return null

    // The string form returns early, so none of the field lookups below apply to it.
    if (node.isTextual) return PostmanRequest.RequestString(node.textValue())

    // Each lookup is independent and their order does not matter; only the argument order in the
    // final constructor call does.
    val url: PostmanUrl? = node.get("url")?.let {
      postmanMapper.readValue(postmanMapper.treeAsTokens(it), object : TypeReference<PostmanUrl>() {})
    }
    val auth: PostmanAuth? = node.get("auth")?.let {
      postmanMapper.readValue(postmanMapper.treeAsTokens(it), object : TypeReference<PostmanAuth>() {})
    }
    val proxy: PostmanProxy? = node.get("proxy")?.let {
      postmanMapper.readValue(postmanMapper.treeAsTokens(it), object : TypeReference<PostmanProxy>() {})
    }
    val certificate: PostmanCertificate? = node.get("certificate")?.let {
      postmanMapper.readValue(postmanMapper.treeAsTokens(it), object : TypeReference<PostmanCertificate>() {})
    }
    val method: PostmanMethod? = node.get("method")?.let {
      postmanMapper.readValue(postmanMapper.treeAsTokens(it), object : TypeReference<PostmanMethod>() {})
    }
    val description: PostmanDescription? = node.get("description")?.let {
      postmanMapper.readValue(postmanMapper.treeAsTokens(it), object : TypeReference<PostmanDescription>() {})
    }
    // Read as one PostmanHeader value, so how a header list or string is handled depends on that
    // type's mapping.
    val header: PostmanHeader? = node.get("header")?.let {
      postmanMapper.readValue(postmanMapper.treeAsTokens(it), object : TypeReference<PostmanHeader>() {})
    }
    val body: PostmanBody? = node.get("body")?.let {
      postmanMapper.readValue(postmanMapper.treeAsTokens(it), object : TypeReference<PostmanBody>() {})
    }

    // Arguments are positional, so their order must match the RequestObject constructor. A
    // non-object node such as an array or number finds no fields and ends up here with all eight
    // values null.
    return PostmanRequest.RequestObject(url, auth, proxy, certificate, method, description, header, body)
  }
}
