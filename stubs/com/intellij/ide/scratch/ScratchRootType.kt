// Stand-in for the host IDE's scratch root: only the members this code calls. Scratch files are made in a temporary
// folder of the process, which is not part of any project.
package com.intellij.ide.scratch

import com.intellij.openapi.vfs.VirtualFile

class ScratchRootType private constructor() {
  fun containsFile(file: VirtualFile?): Boolean = false

  /** Creates a file of [text] in a folder of scratch files of this process (numbered when the name is taken). */
  fun createScratchFile(project: com.intellij.openapi.project.Project, fileName: String, language: com.intellij.lang.Language,
                        text: String): VirtualFile? {
    val dot = fileName.lastIndexOf('.').takeIf { it > 0 } ?: fileName.length
    val file = generateSequence(1) { it + 1 }
      .map { java.io.File(scratchRoot, if (it == 1) fileName else fileName.substring(0, dot) + it + fileName.substring(dot)) }
      .first { !it.exists() }
    file.writeText(text)
    return VirtualFile(file)
  }

  companion object {
    private val INSTANCE = ScratchRootType()
    private val scratchRoot by lazy { java.nio.file.Files.createTempDirectory("scratches").toFile().apply { deleteOnExit() } }

    @JvmStatic
    fun getInstance(): ScratchRootType = INSTANCE
  }
}
