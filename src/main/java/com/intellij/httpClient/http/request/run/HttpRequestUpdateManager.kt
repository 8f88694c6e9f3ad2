package com.intellij.httpClient.http.request.run

import com.intellij.openapi.project.Project
import com.intellij.util.ThrowableComputable

/**
 * Runs the changes the client makes to files of a project itself (history, response files, formatting), as opposed
 * to changes the user makes.
 */
object HttpRequestUpdateManager {
  @JvmStatic
  fun runUpdateAwareAction(project: Project, action: Runnable) = action.run()

  @JvmStatic
  fun <T, E : Throwable> computeUpdateAwareAction(project: Project, exceptionClass: Class<E>, action: ThrowableComputable<T, E>): T = action.compute()
}
