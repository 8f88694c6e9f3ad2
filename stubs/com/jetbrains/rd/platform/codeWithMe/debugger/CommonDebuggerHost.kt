// Stand-in for the host IDE's base of the front end's debugger host: only the members this code calls.
package com.jetbrains.rd.platform.codeWithMe.debugger

import com.intellij.openapi.Disposable
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.codeWithMe.model.CodeWithMeDebuggerModel
import com.jetbrains.codeWithMe.model.CodeWithMeDebuggerSessionModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

abstract class CommonDebuggerHost : Disposable {
  /** Ends when the service is disposed. */
  val serviceLifetime = LifetimeDefinition()

  abstract val debuggerModel: CodeWithMeDebuggerModel

  /** Session settings are kept by the back end here; nothing is copied. */
  fun syncSessionSettingsWithModel(session: XDebugSession, sessionModel: CodeWithMeDebuggerSessionModel, isLux: Boolean) {}

  override fun dispose() {
    serviceLifetime.terminate()
  }
}
