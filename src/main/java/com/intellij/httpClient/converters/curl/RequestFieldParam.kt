package com.intellij.httpClient.converters.curl

/** A name and a value: a header or a query parameter of a curl command. */
data class RequestFieldParam(val name: String, val value: String)
