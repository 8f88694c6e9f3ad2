package com.intellij.httpClient.postman.converter.dto.httpClient

import com.intellij.httpClient.postman.HttpUrl

/**
 * A reference from a request to a saved response file (path relative to the .http file) and the URL it answered.
 */
data class HttpResponse(val path: String, val originalUrl: HttpUrl)
