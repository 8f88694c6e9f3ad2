// Stand-in for the host IDE's editor notifications: only the members this code calls. No editor is open, so there
// is nothing to update.
package com.intellij.ui

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class EditorNotifications {
  fun updateAllNotifications() {}

  companion object {
    @JvmStatic
    fun getInstance(project: Project): EditorNotifications = project.getService(EditorNotifications::class.java)
  }
}
