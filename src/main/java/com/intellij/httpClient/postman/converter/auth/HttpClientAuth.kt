package com.intellij.httpClient.postman.converter.auth

import com.intellij.httpClient.postman.converter.dto.httpClient.HttpClientHeader
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpScript

/**
 * How a request carries its auth: as a header (its value possibly computed by the header's pre-request script), or as
 * a query parameter.
 */
sealed class HttpClientAuth {
  data class HeaderAuth(val header: HttpClientHeader, val endScript: HttpScript? = null) : HttpClientAuth()
  /**
   * The key and value go into the URL query. The value may be a {{name}} reference.
   */
  data class QueryParamAuth(val key: String, val value: String) : HttpClientAuth()
}
