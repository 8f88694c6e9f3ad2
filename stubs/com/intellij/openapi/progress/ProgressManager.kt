// Stand-in for the host IDE's progress manager: only the members this code calls. Nothing is cancelled from outside.
package com.intellij.openapi.progress

object ProgressManager {
  @JvmStatic
  fun checkCanceled() {}

  @JvmStatic
  fun getInstance(): ProgressManager = this

  /** Runs the process inline; it is never cancelled. */
  fun runProcessWithProgressSynchronously(process: Runnable, title: String, canBeCanceled: Boolean, project: com.intellij.openapi.project.Project?): Boolean {
    process.run()
    return true
  }
}
