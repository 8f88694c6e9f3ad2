/*
 * Converts JSON PSI into a Jackson JsonNode tree by recursing through objects and arrays, with
 * literals mapped to matching leaf nodes.
 */
package com.intellij.httpClient.http.request.psi.references

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.intellij.json.psi.JsonArray
import com.intellij.json.psi.JsonBooleanLiteral
import com.intellij.json.psi.JsonNumberLiteral
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.json.psi.JsonValue

/**
 * The JSON tree a JSON PSI value stands for; numbers keep the text they are written with.
 */
fun convertToJson(value: JsonValue?): JsonNode {
  val factory = JsonNodeFactory.instance
  // A null input, a `null` literal or any other value kind becomes a null node. Properties go
  // through set, so a repeated name keeps its last value. Number text goes through toBigDecimal,
  // which throws NumberFormatException on text it cannot parse.
  return when (value) {
    is JsonObject -> factory.objectNode().also { node -> value.propertyList.forEach { node.set<JsonNode>(it.name, convertToJson(it.value)) } }
    is JsonArray -> factory.arrayNode().also { node -> value.valueList.forEach { node.add(convertToJson(it)) } }
    is JsonStringLiteral -> factory.textNode(value.value)
    is JsonBooleanLiteral -> factory.booleanNode(value.value)
    is JsonNumberLiteral -> factory.numberNode(value.text.toBigDecimal())
    else -> factory.nullNode()
  }
}
