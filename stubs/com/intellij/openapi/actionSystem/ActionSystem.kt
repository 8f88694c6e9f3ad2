// Stand-in for the host IDE's action system: only the members this code calls.
// An event answers data by key name from its data context.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

abstract class AnAction {
  open fun update(e: AnActionEvent) {}

  abstract fun actionPerformed(e: AnActionEvent)
}

class AnActionEvent(private val dataContext: DataContext) {
  val presentation: Presentation = Presentation()

  val project: Project? get() = getData(CommonDataKeys.PROJECT)

  @Suppress("UNCHECKED_CAST")
  fun <T> getData(key: DataKey<T>): T? = dataContext.getData(key.name) as T?
}

fun interface DataContext {
  fun getData(dataId: String): Any?
}

class DataKey<T>(val name: String)

object CommonDataKeys {
  @JvmField val PROJECT: DataKey<Project> = DataKey("project")
  @JvmField val EDITOR: DataKey<Editor> = DataKey("editor")
  @JvmField val PSI_FILE: DataKey<PsiFile> = DataKey("psi.File")
}

class Presentation {
  var isEnabledAndVisible: Boolean = true
}
