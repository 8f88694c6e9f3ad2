/*
 * Runs a caller-supplied block as a single write command in the project and returns whatever the
 * block returns. blockingContext lets this suspend function call the blocking write command API.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

internal class EnvironmentFileModificatorCompanionWriteCommandClosure2(
  private val project: Project,
  private val block: () -> Any?
) : suspend (CoroutineScope) -> Any? {
  override suspend fun invoke(scope: CoroutineScope): Any? {
    return blockingContext {
      // The group id and the localized name label the command; any exception from the block
      // propagates out of compute.
      WriteCommandAction
        .writeCommandAction(project)
        .withGroupId("Add.Configuration")
        .withName(RestClientBundle.message("http.client.add.auth.quickfix"))
        .compute<Any?, Exception> {
          block()
        }
    }
  }
}
