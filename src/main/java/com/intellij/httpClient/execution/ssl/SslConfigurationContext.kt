package com.intellij.httpClient.execution.ssl

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import org.jetbrains.annotations.Nls

/**
 * Where an SSL configuration comes from; it words the errors found in it.
 */
interface SslConfigurationContext {
  /**
   * [message] is already localized; the result adds which part of the configuration it is about.
   */
  @Nls
  fun getErrorMessage(descriptor: SslErrorDescriptor, @Nls message: String): String

  /**
   * Words every error with the bundle's generic SSL error format: the part's name, then the
   * message.
   */
  object Default : SslConfigurationContext {
    override fun getErrorMessage(descriptor: SslErrorDescriptor, message: String): String =
      HttpClientExecutorBundle.message("http.request.ssl.error", descriptor.presentableName, message)
  }
}
