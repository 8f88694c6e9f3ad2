package com.intellij.httpClient.postman.converter.dto.postman.collection

/**
 * The request methods a collection knows by name.
 */
enum class PostmanMethodType {
  /**
   * A verb missing here is read as MethodString text, so adding one changes how it deserializes.
   */
  GET, PUT, POST, PATCH, DELETE, COPY, HEAD, OPTIONS, LINK, UNLINK, PURGE, LOCK, UNLOCK, PROPFIND, VIEW
}
