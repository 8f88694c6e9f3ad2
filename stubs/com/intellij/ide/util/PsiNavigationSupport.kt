// Stand-in for the host IDE's PSI navigation: only the members this code calls.
package com.intellij.ide.util

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable

class PsiNavigationSupport private constructor() {
  fun createNavigatable(project: Project, file: VirtualFile, offset: Int): Navigatable = OpenFileDescriptor(project, file, offset)

  companion object {
    private val INSTANCE = PsiNavigationSupport()

    @JvmStatic
    fun getInstance(): PsiNavigationSupport = INSTANCE
  }
}
