// Stand-in for the host IDE's action system: only the members this code calls.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

fun interface DataContext {
  fun getData(dataId: String): Any?
}

object CommonDataKeys {
  @JvmField val PROJECT: DataKey<Project> = DataKey.create("project")
  @JvmField val EDITOR: DataKey<Editor> = DataKey.create("editor")
  @JvmField val PSI_FILE: DataKey<PsiFile> = DataKey.create("psi.File")
}
