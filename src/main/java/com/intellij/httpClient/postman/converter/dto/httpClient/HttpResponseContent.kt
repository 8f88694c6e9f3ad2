package com.intellij.httpClient.postman.converter.dto.httpClient

/**
 * A saved response file: its name and text.
 */
data class HttpResponseContent(val name: String, val content: String)
