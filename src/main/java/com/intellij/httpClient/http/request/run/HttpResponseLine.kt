package com.intellij.httpClient.http.request.run

/** One line of a streamed response body; [partial] is set for a tail that ended without a line break. */
class HttpResponseLine(val value: String?, val partial: Boolean)
