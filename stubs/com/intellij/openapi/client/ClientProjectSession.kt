// Stand-in for the host IDE's client sessions: only the members this code calls. Each project has one front-end
// session (the local user's), created on first use; creating it tells the registered clientSessionListener
// extensions.
package com.intellij.openapi.client

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

class ClientAppSession

class ClientProjectSession(val project: Project) {
  val appSession: ClientAppSession get() = APP_SESSION
  val lifetime = LifetimeDefinition()
  /** The protocol model that this session shares with the back end. */
  val solution = Solution(lifetime, this)

  fun <T : Any> getService(serviceClass: Class<T>): T? = project.getService(serviceClass)

  override fun toString(): String = "ClientProjectSession(${project.name})"

  companion object {
    private val APP_SESSION = ClientAppSession()
  }
}
