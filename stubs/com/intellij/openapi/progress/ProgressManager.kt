// Stand-in for the host IDE's progress manager: only the members this code calls. Nothing is cancelled from outside.
package com.intellij.openapi.progress

object ProgressManager {
  @JvmStatic
  fun checkCanceled() {}
}
