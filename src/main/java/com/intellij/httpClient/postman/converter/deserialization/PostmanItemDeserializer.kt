/*
 * Turns one element of a Postman collection's item array into either a folder-like group or a
 * single request item. deserialize reads the element into a tree, and generate reads the fields
 * both kinds share before choosing the subclass. Every nested value is converted by handing its
 * subtree back to postmanMapper as a token stream, so each nested type is mapped by whatever that
 * mapper uses for it.
 */
package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.intellij.httpClient.postman.postmanMapper
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuth
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanDescription
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanEvent
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanItem
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanRequest
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanResponse
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanVariable

/**
 * Class for custom deserialization from JSON to [PostmanItem]
 *
 * As an item JSON element can be either a group of items (with an "item" subproperty)
 * or a single request (with a "request" subproperty), [generate] checks which
 * subproperty is present and builds the matching [PostmanItem] subclass
 */
class PostmanItemDeserializer : JsonDeserializer<PostmanItem>() {
  override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanItem? {
    // A null tree means there is no content to read, so no item is produced.
    val node: JsonNode = parser.codec.readTree(parser) ?: return null

    return generate(node)
  }

  /**
   * Missing optional fields stay null rather than becoming empty lists, and the subclass
   * constructors receive them that way.
   */
  private fun generate(node: JsonNode): PostmanItem? {
    // parsing common data
    val name: String? = node.get("name")?.textValue()
    val description: PostmanDescription? = node.get("description")?.let {
      postmanMapper.readValue(postmanMapper.treeAsTokens(it), object : TypeReference<PostmanDescription>() {})
    }
    val variable: List<PostmanVariable>? = node.get("variable")?.let {
      postmanMapper.readValue(postmanMapper.treeAsTokens(it), object : TypeReference<List<PostmanVariable>>() {})
    }
    val event: List<PostmanEvent>? = node.get("event")?.let {
      postmanMapper.readValue(postmanMapper.treeAsTokens(it), object : TypeReference<List<PostmanEvent>>() {})
    }
    // Kept as the raw JSON subtree without interpretation and passed unchanged to whichever
    // subclass is built.
    val protocolProfileBehavior: JsonNode? = node.get("protocolProfileBehavior")

    // parsing and generating subelement
    val nodeItem = node.get("item")
    val nodeRequest = node.get("request")
    // Order decides precedence: an element with both "item" and "request" becomes a group, and one
    // with neither yields null.
    return when {
      nodeItem != null -> {
        // Auth is read at this level only for groups; a request item's top-level "auth" is ignored
        // here.
        val auth: PostmanAuth? = node.get("auth")?.let {
          postmanMapper.readValue(postmanMapper.treeAsTokens(it), object : TypeReference<PostmanAuth>() {})
        }
        // Children are read as a list of PostmanItem through the same mapper, so nested groups
        // follow the JSON's depth.
        PostmanItem.ItemGroup(name, description, variable, postmanMapper.readValue(postmanMapper.treeAsTokens(nodeItem),
                                                                                   object : TypeReference<MutableList<PostmanItem>>() {}),
                              event, auth, protocolProfileBehavior)
      }
      // "id" and "response" are read only on this branch, so a group's id is dropped.
      nodeRequest != null ->
        PostmanItem.Item(node.get("id")?.textValue(),
                         name, description, variable, event,
                         response = node.get("response")?.let {
                           // An absent "response" gives null, not an empty list.
                           postmanMapper.readValue(postmanMapper.treeAsTokens(it), object : TypeReference<MutableList<PostmanResponse>>() {})
                         },
                         request = postmanMapper.readValue(postmanMapper.treeAsTokens(nodeRequest), object : TypeReference<PostmanRequest>() {}),
                         protocolProfileBehavior = protocolProfileBehavior)
      else -> null
    }
  }
}
