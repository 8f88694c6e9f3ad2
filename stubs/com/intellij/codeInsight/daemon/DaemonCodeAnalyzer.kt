// Stand-in for the host IDE's highlighting daemon: only the members this code calls. No file is highlighted here, so
// a restart has nothing to redo.
package com.intellij.codeInsight.daemon

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class DaemonCodeAnalyzer private constructor() {
  fun restart(file: PsiFile) {}

  companion object {
    private val INSTANCE = DaemonCodeAnalyzer()

    @JvmStatic
    fun getInstance(project: Project): DaemonCodeAnalyzer = INSTANCE
  }
}
