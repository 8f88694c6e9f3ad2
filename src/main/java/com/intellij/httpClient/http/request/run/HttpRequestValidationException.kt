package com.intellij.httpClient.http.request.run

import org.jetbrains.annotations.Nls

/**
 * A request that cannot be built as written: the message tells the user what to fix.
 */
class HttpRequestValidationException(message: @Nls String?) : Exception(message)
