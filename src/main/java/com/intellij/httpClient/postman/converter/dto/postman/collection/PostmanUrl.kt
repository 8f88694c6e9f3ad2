package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanUrlDeserializer

/**
 * A request URL, written either as a plain string or as an object with separate parts.
 */
@JsonDeserialize(using = PostmanUrlDeserializer::class)
sealed class PostmanUrl {
  /**
   * The whole URL as written, with no parts split out.
   */
  data class UrlString(val value: String) : PostmanUrl()

  /**
   * Every part is nullable, since a collection may give any subset of them.
   */
  data class UrlObject(
    val raw: String?,
    val protocol: String?,
    val host: PostmanHost?,
    val path: PostmanPath?,
    val port: String?,
    val query: List<PostmanQuery>?,
    val hash: String?,
    val variable: List<PostmanVariable>?,
    val auth: PostmanUrlAuth?,
  ) : PostmanUrl()
}
