// Stand-in for the host IDE's tool window registry: only the members this code calls. Tool windows are kept per
// project by id; nothing is drawn. Tool windows are ready at once, so a task waiting for them runs at once.
package com.intellij.openapi.wm

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
class ToolWindowManager {
  private val toolWindows = ConcurrentHashMap<String, ToolWindow>()

  fun getToolWindow(id: String): ToolWindow? = toolWindows[id]

  /** Tool windows are ready at once, so a task waiting for them runs at once. */
  fun invokeLater(runnable: Runnable) = runnable.run()

  /**
   * The builder's settings are dropped here. The host IDE applies them to the window.
   */
  fun registerToolWindow(id: String, builder: RegisterToolWindowTaskBuilder.() -> Unit): ToolWindow =
    toolWindows.getOrPut(id) { RegisterToolWindowTaskBuilder().apply(builder); ToolWindow() }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ToolWindowManager = project.service()
  }
}

class RegisterToolWindowTaskBuilder {
  var canCloseContent: Boolean = true
}
