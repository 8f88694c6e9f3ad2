/*
 * Reads a Postman auth object into PostmanAuth, accepting both the array and the object form of
 * scheme attributes. The type is matched by name in any case and every known scheme's attributes
 * are read through the shared postmanMapper.
 */
package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.treeToValue
import com.intellij.httpClient.postman.postmanMapper
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuth
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuthAttribute
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuthType

class PostmanAuthDeserializer : JsonDeserializer<PostmanAuth>() {
  override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanAuth? {
    // When the parser yields no tree, null is returned instead of a PostmanAuth.
    val node: JsonNode = parser.codec.readTree(parser) ?: return null

    // The type matches in any case; a scheme not listed in PostmanAuthType counts as no auth.
    val typeName = node.get("type")?.textValue()
    // A missing or non-text type gives null from textValue, which equals no entry name, so it also
    // ends as NOAUTH; "Bearer" and "BEARER" both give BEARER.
    val type = PostmanAuthType.entries.find { it.name.equals(typeName, ignoreCase = true) } ?: PostmanAuthType.NOAUTH

    // Format 2.1 lists a scheme's attributes as key/value objects, format 2.0 keeps them in one object.
    fun attributes(scheme: String): List<PostmanAuthAttribute>? = node.get(scheme)?.let { attributes ->
      if (attributes.isArray) postmanMapper.treeToValue<List<PostmanAuthAttribute>>(attributes)
      else attributes.properties().map { (key, value) -> PostmanAuthAttribute(key, postmanMapper.treeToValue<Any>(value)) }
    }

    // Every scheme is read whatever the type; an absent one is null. In the object form, {"basic":
    // {"username": "u"}} gives the list [PostmanAuthAttribute("username", "u")]. The argument
    // order must follow PostmanAuth's constructor.
    return PostmanAuth(type, attributes("apikey"), attributes("awsv4"), attributes("basic"), attributes("bearer"),
                       attributes("digest"), attributes("edgegrid"), attributes("hawk"), attributes("ntlm"),
                       attributes("oauth1"), attributes("oauth2"), attributes("jwt"))
  }
}
