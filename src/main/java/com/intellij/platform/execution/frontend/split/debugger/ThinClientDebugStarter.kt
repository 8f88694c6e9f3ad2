/*
 * Starts a thin-client debug process for a session and ties the local session's stop to
 * termination of the shared session lifetime.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.codeWithMe.model.CodeWithMeDebuggerSessionModel
import com.jetbrains.rd.util.lifetime.Lifetime

class ThinClientDebugStarter(
  private val sessionLifetime: Lifetime,
  private val sessionModel: CodeWithMeDebuggerSessionModel,
) : XDebugProcessStarter() {

  override fun start(session: XDebugSession): XDebugProcess {
    // Registered before the process is built, so ending the lifetime stops the session it belongs
    // to.
    sessionLifetime.onTerminationIfAlive {
      session.stop()
    }
    return ThinClientDebugProcess(session, sessionLifetime, sessionModel)
  }

}
