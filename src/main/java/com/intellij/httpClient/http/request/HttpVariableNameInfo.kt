package com.intellij.httpClient.http.request

/**
 * A variable name (a JSON path into the variables) and its offset in the text it was read from.
 */
data class HttpVariableNameInfo(val name: String, val offset: Int)
