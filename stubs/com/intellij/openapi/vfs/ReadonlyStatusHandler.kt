// Stand-in for the host IDE's read-only file check: only the members this code calls. Files are not made writable
// here: a read-only file is reported.
package com.intellij.openapi.vfs

import com.intellij.openapi.project.Project

class ReadonlyStatusHandler {
  class OperationStatus(private val readonlyFiles: List<VirtualFile>) {
    fun hasReadonlyFiles(): Boolean = readonlyFiles.isNotEmpty()

    val readonlyFilesMessage: String get() = "Cannot modify read-only files: ${readonlyFiles.joinToString { it.name }}"
  }

  fun ensureFilesWritable(files: Collection<VirtualFile>): OperationStatus = OperationStatus(files.filter { !it.isWritable })

  companion object {
    private val instance = ReadonlyStatusHandler()

    @JvmStatic
    fun getInstance(project: Project): ReadonlyStatusHandler = instance
  }
}
