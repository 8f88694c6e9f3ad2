package com.intellij.httpClient.http.request

import com.intellij.openapi.util.TextRange

/**
 * A request's declared name and where it stands in the file.
 */
data class HttpRequestNameElement(val name: String, val textRange: TextRange)
