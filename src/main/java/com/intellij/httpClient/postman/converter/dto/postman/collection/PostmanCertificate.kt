/*
 * Bundles the key and cert sources, the matches list and the passphrase; only name is nullable.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

data class PostmanCertificate(
  val name: String?,
  val matches: List<String>,
  val key: PostmanCertificateKey,
  val cert: PostmanCertificateSrc,
  val passphrase: String,
)
