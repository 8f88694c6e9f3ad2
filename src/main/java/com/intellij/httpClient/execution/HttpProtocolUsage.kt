package com.intellij.httpClient.execution

import com.intellij.httpClient.converters.RequestBuilder

/**
 * The protocol a request asked for (null: none) and the one the response came over.
 */
data class HttpProtocolUsage(val requested: RequestBuilder.HttpProtocol?, val used: RequestBuilder.HttpProtocol)
