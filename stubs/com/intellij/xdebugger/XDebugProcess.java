// Stand-in for the host IDE's debugger API (debug process): only the members this code calls.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.frame.XValueMarkerProvider;
import com.intellij.xdebugger.ui.XDebugTabLayouter;

public abstract class XDebugProcess {
  private final XDebugSession mySession;

  protected XDebugProcess(XDebugSession session) {
    mySession = session;
  }

  public final XDebugSession getSession() {
    return mySession;
  }

  public abstract XDebuggerEditorsProvider getEditorsProvider();

  public XBreakpointHandler<?>[] getBreakpointHandlers() {
    return new XBreakpointHandler<?>[0];
  }

  /**
   * Null unless overridden; the host's never returns null and falls back to a default handler.
   */
  public ProcessHandler getProcessHandler() {
    return null;
  }

  public XValueMarkerProvider<?, ?> createValueMarkerProvider() {
    return null;
  }

  public XDebugTabLayouter createTabLayouter() {
    return new XDebugTabLayouter();
  }

  public void sessionInitialized() {
  }

  public void startPausing() {
  }

  public abstract void startStepOver(XSuspendContext context);

  public abstract void startStepInto(XSuspendContext context);

  public abstract void startStepOut(XSuspendContext context);

  public abstract void resume(XSuspendContext context);

  public abstract void stop();
}
