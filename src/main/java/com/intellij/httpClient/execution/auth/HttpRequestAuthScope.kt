package com.intellij.httpClient.execution.auth

/**
 * The authentication scheme of a request, e.g. "Basic" or "Digest".
 */
data class HttpRequestAuthScope(val schemeName: String?)
