package com.intellij.httpClient.execution.ssl

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import org.jetbrains.annotations.Nls

/**
 * Which part of an SSL configuration an error is about.
 */
enum class SslErrorDescriptor(private val key: String) {
  CERTIFICATE("http.request.ssl.error.part.certificate"),
  KEY("http.request.ssl.error.part.key"),
  CONFIGURATION("http.request.ssl.error.part.configuration");

  /**
   * Looked up in the bundle on each access rather than stored.
   */
  val presentableName: @Nls String get() = HttpClientExecutorBundle.message(key)
}
