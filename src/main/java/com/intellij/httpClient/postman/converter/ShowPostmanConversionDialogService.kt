package com.intellij.httpClient.postman.converter

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows the conversion dialog for a collection file; candidate files are collected in the background first.
 */
internal class ShowPostmanConversionDialogService(val project: Project, private val coroutineScope: CoroutineScope) {
  fun show(file: VirtualFile) {
    // Returns at once. The work runs in a coroutine of the service's scope.
    coroutineScope.launch(block = ShowPostmanConversionDialogServiceShowClosure1x1(this, file))
  }
}
