// Stand-in for the host IDE's in-memory file: only the members this code calls. Files here live on disk, so its
// text is kept in a temporary file that is deleted when the process ends.
package com.intellij.testFramework

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager
import java.io.File
import java.nio.file.Files

open class LightVirtualFile(name: String, override val fileType: FileType, text: CharSequence)
  : com.intellij.openapi.vfs.VirtualFile(tempFile(name, text)) {
  /** A file whose type follows from its name. */
  constructor(name: String, text: CharSequence) : this(name, FileTypeManager.getInstance().getFileTypeByFileName(name), text)

  private companion object {
    fun tempFile(name: String, text: CharSequence): File {
      val file = File(Files.createTempDirectory("light").toFile(), name)
      file.writeText(text.toString())
      file.deleteOnExit()
      file.parentFile.deleteOnExit()
      return file
    }
  }
}
