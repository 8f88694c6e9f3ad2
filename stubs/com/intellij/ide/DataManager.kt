// Stand-in for the host IDE's data contexts of components: only the members this code calls.
// The data context of an editor's component (or of a component inside it) answers the editor.
package com.intellij.ide

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.impl.EditorComponentImpl
import java.awt.Component

class DataManager {
  fun getDataContext(component: Component?): DataContext {
    val editor = generateSequence(component) { it.parent }.filterIsInstance<EditorComponentImpl>().firstOrNull()?.editor
    return DataContext { if (it == CommonDataKeys.EDITOR.name) editor else null }
  }

  fun getDataContext(component: Component?, x: Int, y: Int): DataContext = getDataContext(component)

  companion object {
    private val instance = DataManager()

    @JvmStatic
    fun getInstance(): DataManager = instance
  }
}
