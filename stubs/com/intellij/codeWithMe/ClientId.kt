// Stand-in for the host IDE's client identity (for shared sessions): only the members this code calls.
package com.intellij.codeWithMe

class ClientId private constructor() {
  companion object {
    /** No shared session here, so there is no current client. */
    val currentOrNull: ClientId? get() = null
  }
}
