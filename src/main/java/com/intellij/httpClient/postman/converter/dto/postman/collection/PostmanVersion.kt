/*
 * Models a Postman collection version, which PostmanVersionDeserializer reads as either a plain
 * string or a major/minor/patch object.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanVersionDeserializer

@JsonDeserialize(using = PostmanVersionDeserializer::class)
sealed class PostmanVersion {
  data class VersionString(val value: String) : PostmanVersion()
  /**
   * The identifier may be null, while all three numeric parts are required.
   */
  data class VersionObject(
    val major: Int,
    val minor: Int,
    val patch: Int,
    val identifier: String?,
  ) : PostmanVersion()
}
