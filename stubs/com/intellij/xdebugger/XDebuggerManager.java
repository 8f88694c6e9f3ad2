// Stand-in for the host IDE's debugger API (debugger manager: starts sessions and keeps them and the breakpoints of a project): only the members this code calls.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.impl.XDebugSessionImpl;
import com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public final class XDebuggerManager {
  private final Project myProject;
  private final XBreakpointManagerImpl myBreakpointManager;
  private final List<XDebugSessionImpl> mySessions = new CopyOnWriteArrayList<>();

  public XDebuggerManager(Project project) {
    myProject = project;
    myBreakpointManager = new XBreakpointManagerImpl(project);
  }

  public static XDebuggerManager getInstance(Project project) {
    return project.getService(XDebuggerManager.class);
  }

  public XBreakpointManager getBreakpointManager() {
    return myBreakpointManager;
  }

  /** Creates the session and its process, and the session's tab. */
  public XDebugSession startSession(ExecutionEnvironment environment, XDebugProcessStarter starter) throws ExecutionException {
    return start(new XDebugSessionImpl(this, myProject, environment.getRunProfile().getName(), null), starter);
  }

  /**
   * contentToReuse and showToolWindowOnSuspendOnly are ignored here, where the host reuses that
   * content and can wait to show the tool window until the session suspends.
   */
  public XDebugSession startSessionAndShowTab(String sessionName, Icon icon, RunContentDescriptor contentToReuse,
                                              boolean showToolWindowOnSuspendOnly, XDebugProcessStarter starter) throws ExecutionException {
    return start(new XDebugSessionImpl(this, myProject, sessionName, icon), starter);
  }

  private XDebugSession start(XDebugSessionImpl session, XDebugProcessStarter starter) throws ExecutionException {
    session.init(starter.start(session));
    mySessions.add(session);
    session.showSessionTab();
    return session;
  }

  public void removeSession(XDebugSessionImpl session) {
    mySessions.remove(session);
  }

  public XDebugSession[] getDebugSessions() {
    return mySessions.toArray(new XDebugSession[0]);
  }

  public <T extends XDebugProcess> List<T> getDebugProcesses(Class<T> processClass) {
    List<T> result = new ArrayList<>();
    for (XDebugSessionImpl session : mySessions) {
      if (processClass.isInstance(session.getDebugProcess())) result.add(processClass.cast(session.getDebugProcess()));
    }
    return result;
  }
}
