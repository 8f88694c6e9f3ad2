// Stand-in for the host IDE's scratch root: only the members this code calls. Scratch files are made by
// ScratchFileService, in a folder that is not part of any project.
package com.intellij.ide.scratch

import com.intellij.openapi.vfs.VirtualFile

class ScratchRootType private constructor() {
  /**
   * Unlike the host, false even for files made here.
   */
  fun containsFile(file: VirtualFile?): Boolean = false

  /** Creates a file of [text] among the scratch files of [ScratchFileService] (numbered when the name is taken). */
  fun createScratchFile(project: com.intellij.openapi.project.Project, fileName: String, language: com.intellij.lang.Language,
                        text: String): VirtualFile? =
    ScratchFileService.getInstance().findFile(this, fileName, ScratchFileService.Option.create_new_always)
      ?.also { it.setBinaryContent(text.toByteArray()) }

  companion object {
    private val INSTANCE = ScratchRootType()

    @JvmStatic
    fun getInstance(): ScratchRootType = INSTANCE
  }
}
