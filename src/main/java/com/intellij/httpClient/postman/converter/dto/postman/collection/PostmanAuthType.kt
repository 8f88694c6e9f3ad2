package com.intellij.httpClient.postman.converter.dto.postman.collection

/**
 * Auth schemes a collection names in its "type" field.
 */
enum class PostmanAuthType {
  /**
   * Matched against "type" ignoring case, and an unlisted type becomes NOAUTH. A new scheme also
   * needs its key read in PostmanAuthDeserializer.
   */
  APIKEY, AWSV4, BASIC, BEARER, DIGEST, EDGEGRID, HAWK, NOAUTH, OAUTH1, OAUTH2, NTLM, JWT
}
