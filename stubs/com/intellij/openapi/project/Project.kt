// Stand-in for the host IDE's project: only the members this code calls. A project is a folder on disk.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager

open class Project(val basePath: String?, val name: String = java.io.File(basePath ?: "default").name) :
  ComponentManager("projectService") {
  override fun toString(): String = "Project($name)"
}
