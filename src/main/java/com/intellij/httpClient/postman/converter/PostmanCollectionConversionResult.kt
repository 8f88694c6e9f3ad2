package com.intellij.httpClient.postman.converter

import com.intellij.httpClient.postman.converter.dto.httpClient.HttpPostmanCollectionEnv
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpResponseContent

/**
 * What one collection becomes: the .http file, its environment (if it needs one) and its saved responses.
 */
internal data class PostmanCollectionConversionResult(
  val httpFileInfo: HttpClientFileInfo,
  val httpEnvInfo: HttpPostmanCollectionEnv?,
  val httpResponses: HttpResponses,
)

/**
 * The .http file's name without extension, and its text.
 */
internal data class HttpClientFileInfo(val fileName: String, val content: String)

/**
 * The folder, beside the .http file, that holds the response files.
 */
internal data class HttpResponses(val folderName: String, val responses: List<HttpResponseContent>)
