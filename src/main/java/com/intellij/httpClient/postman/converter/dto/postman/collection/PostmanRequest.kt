/*
 * Models a request that is either a bare string or an object whose fields are all optional and
 * default to null.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanRequestDeserializer

/**
 * Jackson builds instances through the named deserializer rather than its default bean mapping,
 * since a sealed class cannot be instantiated directly.
 */
@JsonDeserialize(using = PostmanRequestDeserializer::class)
sealed class PostmanRequest {
  /**
   * Carries the whole request as one unparsed string.
   */
  data class RequestString(val value: String) : PostmanRequest()

  data class RequestObject(val url: PostmanUrl? = null,
                           val auth: PostmanAuth? = null,
                           val proxy: PostmanProxy? = null,
                           val certificate: PostmanCertificate? = null,
                           val method: PostmanMethod? = null,
                           val description: PostmanDescription? = null,
                           val header: PostmanHeader? = null,
                           val body: PostmanBody? = null) : PostmanRequest()
}
