/*
 * Finds every file matching one of `extensions` in the project's content roots and scratches,
 * wraps each as a `PostmanFile` with its path converted through `toView` against the project base
 * path, then opens `PostmanConvertDialog` on the EDT with those candidates and `file`.
 */
package com.intellij.httpClient.postman.converter

import com.intellij.ide.scratch.ScratchesSearchScope
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.ProjectScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShowPostmanConversionDialogServiceShowClosure1x1(
    private val service: ShowPostmanConversionDialogService,
    private val file: VirtualFile,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Collect candidate files from project content and scratches, then show the dialog on the EDT
        val possibleFiles = readAction {
            // Uniting both scopes lets scratch files appear among the candidates alongside project
            // content.
            val scope = ProjectScope.getContentScope(service.project)
                .uniteWith(ScratchesSearchScope.getScratchesScope(service.project))
            extensions.flatMap { ext ->
                FilenameIndex.getAllFilesByExt(service.project, ext, scope)
            }.map { file -> PostmanFile(file, file.path.toView(service.project.basePath), service.project) }
        }

        // The index query runs inside `readAction`, and its read lock is released before the modal
        // dialog is shown on the EDT.
        withContext(Dispatchers.EDT) {
            PostmanConvertDialog(service.project, possibleFiles, file).showAndGet()
        }
    }
}
