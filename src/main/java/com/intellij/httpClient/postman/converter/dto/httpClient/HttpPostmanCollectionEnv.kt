package com.intellij.httpClient.postman.converter.dto.httpClient

/**
 * The environment a collection needs: its variables, and the auth values kept in the private environment file.
 */
data class HttpPostmanCollectionEnv(
  val name: String,
  val envItems: List<HttpEnvItem>,
  val authEnv: List<HttpEnvItem>,
)
