/*
 * Starts a ThinClientDebugProcess on the given lifetime and session model, and stops the debug
 * session once that lifetime terminates.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.codeWithMe.model.CodeWithMeDebuggerSessionModel
import com.jetbrains.rd.util.lifetime.Lifetime

internal class SessionWithoutEnvironmentStarter(
  private val sessionLifetime: Lifetime,
  private val sessionModel: CodeWithMeDebuggerSessionModel,
) : XDebugProcessStarter() {
  override fun start(session: XDebugSession): XDebugProcess {
    // Registered before the process exists, so the session is stopped whenever sessionLifetime
    // ends.
    sessionLifetime.onTerminationIfAlive {
      session.stop()
    }
    return ThinClientDebugProcess(session, sessionLifetime, sessionModel)
  }
}
