package com.intellij.httpClient.http.request.run

/** A script compiled by a JavaScript engine; [raw] is the engine's own form of it. */
class CommonJsScript<T>(val raw: T)
