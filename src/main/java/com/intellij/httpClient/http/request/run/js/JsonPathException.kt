package com.intellij.httpClient.http.request.run.js

/** A document given to `jsonPath` is no JSON. */
class JsonPathException(message: String) : RuntimeException(message)
