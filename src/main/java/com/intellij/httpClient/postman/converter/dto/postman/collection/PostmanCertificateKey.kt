/*
 * Wraps the non-null src string held in a certificate's key.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

data class PostmanCertificateKey(
  val src: String,
)
