/*
 * Holds one proxy setting; only host lacks a default and must be supplied.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

data class PostmanProxy(
  val match: String = "http+https://*/*",
  val host: String,
  val port: Int = 8080,
  val tunnel: Boolean = false,
  val disabled: Boolean = false
)
