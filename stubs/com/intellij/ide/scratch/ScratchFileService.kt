// Stand-in for the host IDE's scratch files: only the members this code calls. Each call makes a new scratch file
// (numbered when the name is taken) in the folder of the system property `idea.scratch.path` (by default a temporary
// folder of the process).
package com.intellij.ide.scratch

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

class ScratchFileService {
  enum class Option { create_new_always }

  @Throws(java.io.IOException::class)
  fun findFile(rootType: ScratchRootType, pathName: String, option: Option): VirtualFile? {
    val root = (System.getProperty("idea.scratch.path")?.let(::File) ?: defaultRoot).apply { mkdirs() }
    var file = File(root, pathName)
    var i = 1
    while (file.exists()) file = File(root, "${pathName.substringBeforeLast('.')}$i.${pathName.substringAfterLast('.')}").also { i++ }
    file.createNewFile()
    return LocalFileSystem.getInstance().findFileByNioFile(file.toPath())
  }

  companion object {
    private val instance = ScratchFileService()
    private val defaultRoot by lazy { java.nio.file.Files.createTempDirectory("scratches").toFile().apply { deleteOnExit() } }

    @JvmStatic
    fun getInstance(): ScratchFileService = instance
  }
}
