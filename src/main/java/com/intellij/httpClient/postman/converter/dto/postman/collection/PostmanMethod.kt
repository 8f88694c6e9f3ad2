/*
 * Represents a request method written either as plain text or as a PostmanMethodType value.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanMethodDeserializer

/**
 * PostmanMethodDeserializer decodes the JSON value into one of the two subclasses.
 */
@JsonDeserialize(using = PostmanMethodDeserializer::class)
sealed class PostmanMethod {
  data class MethodString(val value: String) : PostmanMethod()
  data class MethodObject(val value: PostmanMethodType) : PostmanMethod()
}
