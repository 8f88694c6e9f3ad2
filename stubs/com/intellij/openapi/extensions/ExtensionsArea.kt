// Stand-in for the host IDE's extension area: only the members this code calls.
package com.intellij.openapi.extensions

object ExtensionsArea {
  /**
   * Every name counts as registered here; the platform checks its registered points.
   */
  @Suppress("UNUSED_PARAMETER")
  fun hasExtensionPoint(name: String): Boolean = true
}
