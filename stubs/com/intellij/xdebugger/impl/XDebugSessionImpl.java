// Stand-in for the host IDE's debugger implementation (debug session: it starts its process, shows where the process stopped and passes the user's commands to it): only the members this code calls.
package com.intellij.xdebugger.impl;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.impl.ui.XDebugSessionTab;

import javax.swing.Icon;

/**
 * A session holds its process and, while it is suspended, a suspend context and current frame;
 * positionReached sets both, while resume, sessionResumed and stop clear them.
 */
public class XDebugSessionImpl implements XDebugSession {
  private final XDebuggerManager myManager;
  private final Project myProject;
  private final String mySessionName;
  private final Icon myIcon;
  private XDebugProcess myDebugProcess;
  private XDebugSessionTab mySessionTab;
  private volatile XSuspendContext mySuspendContext;
  private volatile XStackFrame myCurrentStackFrame;
  private volatile boolean myStopped;

  public XDebugSessionImpl(XDebuggerManager manager, Project project, String sessionName, Icon icon) {
    myManager = manager;
    myProject = project;
    mySessionName = sessionName;
    myIcon = icon;
  }

  public void init(XDebugProcess process) {
    myDebugProcess = process;
    process.sessionInitialized();
  }

  /** Builds the session's tab, once; the process lays out its extra contents in it. */
  public void showSessionTab() {
    if (mySessionTab != null) return;
    mySessionTab = new XDebugSessionTab(this);
    myDebugProcess.createTabLayouter().registerAdditionalContent(mySessionTab.getUi());
  }

  public XDebugSessionTab getSessionTab() {
    return mySessionTab;
  }

  public Icon getIcon() {
    return myIcon;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public String getSessionName() {
    return mySessionName;
  }

  @Override
  public XDebugProcess getDebugProcess() {
    return myDebugProcess;
  }

  @Override
  public RunContentDescriptor getRunContentDescriptor() {
    return new RunContentDescriptor(null, myDebugProcess.getProcessHandler(),
                                    mySessionTab == null ? null : mySessionTab.getComponent(), mySessionName);
  }

  @Override
  public boolean isStopped() {
    return myStopped;
  }

  @Override
  public boolean isSuspended() {
    return mySuspendContext != null;
  }

  @Override
  public XSuspendContext getSuspendContext() {
    return mySuspendContext;
  }

  @Override
  public XStackFrame getCurrentStackFrame() {
    return myCurrentStackFrame;
  }

  @Override
  public XSourcePosition getCurrentPosition() {
    return myCurrentStackFrame == null ? null : myCurrentStackFrame.getSourcePosition();
  }

  @Override
  public void positionReached(XSuspendContext suspendContext) {
    XExecutionStack stack = suspendContext.getActiveExecutionStack();
    myCurrentStackFrame = stack == null ? null : stack.getTopFrame();
    mySuspendContext = suspendContext;
  }

  @Override
  public void sessionResumed() {
    mySuspendContext = null;
    myCurrentStackFrame = null;
  }

  @Override
  public void resume() {
    XSuspendContext context = mySuspendContext;
    if (context == null) return;
    sessionResumed();
    myDebugProcess.resume(context);
  }

  /** Stops the process (ending its process handler) and drops the session. */
  @Override
  public void stop() {
    if (myStopped) return;
    myStopped = true;
    sessionResumed();
    myManager.removeSession(this);
    myDebugProcess.stop();
    ProcessHandler handler = myDebugProcess.getProcessHandler();
    if (handler != null && !handler.isProcessTerminated()) handler.destroyProcess();
  }
}
