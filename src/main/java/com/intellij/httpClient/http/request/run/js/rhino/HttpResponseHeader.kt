package com.intellij.httpClient.http.request.run.js.rhino

/** One response header as the response handler script reads it. */
class HttpResponseHeader(val name: String, val value: String)
