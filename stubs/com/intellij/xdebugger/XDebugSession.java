// Stand-in for the host IDE's debugger API (debug session): only the members this code calls.
package com.intellij.xdebugger;

import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;

public interface XDebugSession {
  Project getProject();

  String getSessionName();

  XDebugProcess getDebugProcess();

  RunContentDescriptor getRunContentDescriptor();

  boolean isStopped();

  boolean isSuspended();

  XSuspendContext getSuspendContext();

  XStackFrame getCurrentStackFrame();

  XSourcePosition getCurrentPosition();

  void positionReached(XSuspendContext suspendContext);

  void sessionResumed();

  void resume();

  void stop();
}
