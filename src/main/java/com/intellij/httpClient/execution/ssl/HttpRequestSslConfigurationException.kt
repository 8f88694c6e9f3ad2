/*
 * Reports a failed SSL configuration step with a user-facing message and optional cause.
 */
package com.intellij.httpClient.execution.ssl

import org.jetbrains.annotations.Nls

class HttpRequestSslConfigurationException(@Nls message: String, cause: Throwable? = null) : Exception(message, cause)
