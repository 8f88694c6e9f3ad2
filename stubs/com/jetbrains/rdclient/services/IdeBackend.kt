// Stand-in for the host IDE's handle of the back end: only the members this code calls.
package com.jetbrains.rdclient.services

import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rdclient.client.frontendProjectSession

class IdeBackend private constructor(private val project: Project) {
  val protocol: IProtocol get() = IProtocol
  val solution: Solution get() = project.frontendProjectSession.solution

  companion object {
    @JvmStatic
    fun getInstance(project: Project): IdeBackend = IdeBackend(project)
  }
}
