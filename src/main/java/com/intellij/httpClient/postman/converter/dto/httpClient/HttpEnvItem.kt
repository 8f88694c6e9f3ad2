package com.intellij.httpClient.postman.converter.dto.httpClient

/**
 * One variable of an environment.
 */
data class HttpEnvItem(val name: String, val value: String)
