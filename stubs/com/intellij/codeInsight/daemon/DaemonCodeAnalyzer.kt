// Stand-in for the host IDE's highlighting daemon: only the members this code calls. Highlighting is not rerun on its
// own here, so a restart does nothing.
package com.intellij.codeInsight.daemon

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class DaemonCodeAnalyzer {
  fun restart() {}

  fun restart(file: PsiFile) {}

  companion object {
    private val instance = DaemonCodeAnalyzer()

    @JvmStatic
    fun getInstance(project: Project): DaemonCodeAnalyzer = instance
  }
}

/** Something shown in the gutter. */
interface GutterMark
