// Stand-in for the host IDE's file modification checks: only the members this code calls.
package com.intellij.codeInsight

import com.intellij.psi.PsiElement
import java.io.File

class FileModificationService {
  /** True when the element's file may be written: a file in memory always, a file on disk when it is writable. */
  fun prepareFileForWrite(element: PsiElement?): Boolean {
    val file = element?.containingFile?.virtualFile ?: return true
    return File(file.path).canWrite()
  }

  companion object {
    private val instance = FileModificationService()

    @JvmStatic
    fun getInstance(): FileModificationService = instance
  }
}
