// Stand-in for the host IDE's project: only the members this code calls. A project is a folder on disk.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.vfs.VirtualFile

open class Project(val basePath: String?, val name: String = java.io.File(basePath ?: "default").name) :
  ComponentManager("projectService") {
  init { com.intellij.ide.impl.ProjectUtil.opened(this) }

  /** A folder project keeps no project file. */
  val projectFile: VirtualFile? get() = null

  val isDefault: Boolean get() = false

  val messageBus: com.intellij.util.messages.MessageBus = com.intellij.util.messages.MessageBus()

  /** The condition "this project is disposed"; projects here live as long as the process. */
  val disposed: com.intellij.openapi.util.Condition<*> get() = com.intellij.openapi.util.Condition<Any?> { false }

  override fun toString(): String = "Project($name)"
}
