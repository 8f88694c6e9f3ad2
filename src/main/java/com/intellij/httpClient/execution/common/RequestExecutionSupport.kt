package com.intellij.httpClient.execution.common

import com.intellij.openapi.extensions.ExtensionPointName

/**
 * A kind of request execution (plain HTTP, WebSocket, ...): how its requests are converted and which handler runs them,
 * for the methods and schemes it accepts.
 */
interface RequestExecutionSupport<T : CommonClientRequest> {
  val requestConverter: RequestConverter<T>

  val requestHandler: RequestHandler<T>

  /** The URL schemes this kind runs, e.g. http and https. */
  val supportedSchemes: List<String>

  /**
   * Decides from the method, the scheme and debug mode. Kinds are asked in registration order and
   * the first match wins, so overlapping kinds hide later ones.
   */
  fun canProcess(requestContext: RequestContext): Boolean

  /** Every registered kind. */
  object All {
    /** The first registered kind that runs requests of [requestContext]; null when none does. */
    @JvmStatic
    fun forContext(requestContext: RequestContext): RequestExecutionSupport<*>? =
      EP_NAME.extensionList.firstOrNull { it.canProcess(requestContext) }

    /** The request methods this client runs: the standard ones and those of WebSocket and GraphQL requests. */
    @JvmStatic
    fun allSupportedMethods(project: com.intellij.openapi.project.Project?): Collection<String> =
      com.intellij.httpClient.http.request.lexer.HttpRequestLexerDistributionDetailsService.getInstance().allSupportedMethods(project)
  }

  companion object {
    /**
     * The extension point where kinds are registered; All.forContext reads its list on every call.
     */
    @JvmField
    val EP_NAME: ExtensionPointName<RequestExecutionSupport<*>> = ExtensionPointName("com.intellij.httpClient.requestExecutionSupport")

    @JvmStatic
    fun forContext(requestContext: RequestContext): RequestExecutionSupport<*>? = All.forContext(requestContext)
  }
}
