// Stand-in for the host IDE's debugger implementation (value lookup on mouse hover): only the members this code calls.
package com.intellij.xdebugger.impl.evaluate

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class ValueLookupManagerController(project: Project) {
  /** There is no mouse to follow here. */
  fun startListening() {}

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ValueLookupManagerController = project.getService(ValueLookupManagerController::class.java)
  }
}
