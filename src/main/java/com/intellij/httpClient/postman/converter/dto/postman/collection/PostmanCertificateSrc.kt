/*
 * Wraps the non-null src string held in a certificate's cert.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

data class PostmanCertificateSrc(
  val src: String,
)
