// Stand-in for the host IDE's cancellation check outside coroutines: only the members this code calls.
package com.intellij.openapi.progress

object Cancellation {
  /** Nothing is cancelled from outside here. */
  @JvmStatic
  fun checkCancelled() {}
}
