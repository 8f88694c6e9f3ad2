package com.intellij.httpClient.converters.curl.exceptions

/** Why a cURL command could not be converted to a request; reported by [com.intellij.httpClient.http.request.HttpClientConversionsLogger]. */
enum class CurlParseErrorType
