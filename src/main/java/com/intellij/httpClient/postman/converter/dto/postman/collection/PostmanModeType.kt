package com.intellij.httpClient.postman.converter.dto.postman.collection

/**
 * Body modes; each names the field of the body that holds the payload.
 */
enum class PostmanModeType {
  /**
   * Each entry corresponds to one payload field of a body, so a new mode needs its field too.
   */
  RAW, URLENCODED, FORMDATA, FILE, GRAPHQL
}
