package com.intellij.httpClient.http.request.debug

import com.intellij.openapi.extensions.ExtensionPointName

/**
 * A debugger that requests can be run under (extension point `com.intellij.httpClient.httpRequestDebugger`); its id is
 * stored in the run configuration.
 */
interface HttpRequestDebugger {
  /**
   * Stored in the run configuration to find the debugger again, so changing it breaks saved
   * configurations.
   */
  val id: String

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<HttpRequestDebugger> = ExtensionPointName("com.intellij.httpClient.httpRequestDebugger")
  }
}

object HttpRequestDebuggerUtils {
  /** Debugging is offered when some debugger is registered. */
  @JvmStatic
  fun isDebugEnabled(): Boolean = getAvailableDebuggerExtension().isNotEmpty()

  /**
   * The extension list is read on each call, so debuggers added or removed later are seen.
   */
  @JvmStatic
  fun getAvailableDebuggerExtension(): List<HttpRequestDebugger> = HttpRequestDebugger.EP_NAME.extensionList
}
