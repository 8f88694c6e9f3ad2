package com.intellij.httpClient.http.request.run.js

import com.intellij.openapi.vfs.VirtualFile

/** A compiled script file with what it exports and the modules it imports. */
class CommonJsModule<T>(val moduleFile: VirtualFile, val script: T, val exports: List<ExportImportProcessor.Export>) {
  /**
   * Starts empty and is filled after this module exists, so modules that import each other can
   * refer to one another.
   */
  val dependencies: MutableList<CommonModuleDependency<T>> = mutableListOf()
}

/** An import of [module]: the import statement and, for each named item, the export it takes. */
data class CommonModuleDependency<T>(
  val import: ExportImportProcessor.Import,
  val module: CommonJsModule<T>,
  val matchingExports: List<Pair<ExportImportProcessor.ImportItem, ExportImportProcessor.Export>>,
)
