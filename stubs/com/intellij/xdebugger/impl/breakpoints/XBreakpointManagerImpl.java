// Stand-in for the host IDE's debugger implementation (breakpoint manager: keeps a project's breakpoints and tells listeners of changes): only the members this code calls.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointListener;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps breakpoints in memory and tells each listener registered for all types, or for the
 * breakpoint's exact type, of every add and remove.
 */
public class XBreakpointManagerImpl implements XBreakpointManager {
  private final List<XBreakpoint<?>> myBreakpoints = new CopyOnWriteArrayList<>();
  private final List<Object[]> myListeners = new CopyOnWriteArrayList<>();

  public XBreakpointManagerImpl(Project project) {
  }

  @Override
  public XBreakpoint<?>[] getAllBreakpoints() {
    return myBreakpoints.toArray(new XBreakpoint<?>[0]);
  }

  /**
   * In this stub initUI is ignored.
   */
  public <P extends XBreakpointProperties> XLineBreakpoint<P> addLineBreakpoint(XLineBreakpointType<P> type, String fileUrl, int line,
                                                                                P properties, boolean temporary, boolean initUI) {
    return addLineBreakpoint(type, VirtualFileManager.getInstance().findFileByUrl(fileUrl), line, properties, temporary);
  }

  public <P extends XBreakpointProperties> XLineBreakpoint<P> addLineBreakpoint(XLineBreakpointType<P> type, VirtualFile file, int line,
                                                                                P properties, boolean temporary) {
    XLineBreakpointImpl<P> breakpoint = new XLineBreakpointImpl<>(type, file, line, properties, temporary);
    myBreakpoints.add(breakpoint);
    for (Object[] listener : myListeners) if (listener[0] == null || listener[0] == type) listener(listener).breakpointAdded(breakpoint);
    return breakpoint;
  }

  @Override
  public void removeBreakpoint(XBreakpoint<?> breakpoint) {
    if (!myBreakpoints.remove(breakpoint)) return;
    for (Object[] listener : myListeners) {
      if (listener[0] == null || listener[0] == breakpoint.getType()) listener(listener).breakpointRemoved(breakpoint);
    }
  }

  @Override
  public <B extends XBreakpoint<?>> void addBreakpointListener(XBreakpointType<?, ?> type, XBreakpointListener<B> listener) {
    myListeners.add(new Object[]{type, listener});
  }

  @Override
  public void addBreakpointListener(XBreakpointListener<XBreakpoint<?>> listener) {
    myListeners.add(new Object[]{null, listener});
  }

  @SuppressWarnings("unchecked")
  private static XBreakpointListener<XBreakpoint<?>> listener(Object[] entry) {
    return (XBreakpointListener<XBreakpoint<?>>)entry[1];
  }
}
