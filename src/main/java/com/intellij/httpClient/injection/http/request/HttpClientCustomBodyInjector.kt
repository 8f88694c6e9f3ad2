package com.intellij.httpClient.injection.http.request

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.extensions.ExtensionPointName

/** Injects languages into the bodies of the requests it applies to, instead of [HttpRequestBodyInjector]'s default. */
interface HttpClientCustomBodyInjector {
  /**
   * Extensions are asked in registration order. The first one that answers true injects, and later
   * ones are not asked.
   */
  fun isApplicable(request: HttpRequest): Boolean

  fun provideInjection(registrar: MultiHostRegistrar, message: HttpRequestMessagesGroup)

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<HttpClientCustomBodyInjector> = ExtensionPointName("com.intellij.httpClient.customBodyInjector")
  }
}
