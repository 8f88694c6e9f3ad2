// Stand-in for the host IDE's open project windows: only the members this code calls. Every project created is open;
// none is active, since no window has the focus here.
package com.intellij.ide.impl

import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

object ProjectUtil {
  private val openProjects = CopyOnWriteArrayList<Project>()

  fun opened(project: Project) {
    openProjects.add(project)
  }

  @JvmStatic
  fun getOpenProjects(): Array<Project> = openProjects.toTypedArray()

  @JvmStatic
  fun getActiveProject(): Project? = null

  /** There are no windows to bring to front. */
  @JvmStatic
  fun focusProjectWindow(project: Project?, stealFocusIfAppInactive: Boolean) {}
}
