/*
 * Holds a Postman auth block: a required scheme type plus one optional attribute list per scheme,
 * each defaulting to null. Jackson builds it through the PostmanAuthDeserializer named in the
 * annotation, not through its default mapping of these fields.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanAuthDeserializer

@JsonDeserialize(using = PostmanAuthDeserializer::class)
public data class PostmanAuth(
  val type: PostmanAuthType,
  val apikey: List<PostmanAuthAttribute>? = null,
  val awsv4: List<PostmanAuthAttribute>? = null,
  val basic: List<PostmanAuthAttribute>? = null,
  val bearer: List<PostmanAuthAttribute>? = null,
  val digest: List<PostmanAuthAttribute>? = null,
  val edgegrid: List<PostmanAuthAttribute>? = null,
  val hawk: List<PostmanAuthAttribute>? = null,
  val ntlm: List<PostmanAuthAttribute>? = null,
  val oauth1: List<PostmanAuthAttribute>? = null,
  val oauth2: List<PostmanAuthAttribute>? = null,
  val jwt: List<PostmanAuthAttribute>? = null
)
