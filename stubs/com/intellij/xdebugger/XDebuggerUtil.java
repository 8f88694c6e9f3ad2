// Stand-in for the host IDE's debugger API (debugger utilities): only the members this code calls.
package com.intellij.xdebugger;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.impl.XDebuggerUtilImpl;
import org.jetbrains.concurrency.Promise;

public abstract class XDebuggerUtil {
  private static final XDebuggerUtil INSTANCE = new XDebuggerUtilImpl();

  public static XDebuggerUtil getInstance() {
    return INSTANCE;
  }

  public abstract XSourcePosition createPosition(VirtualFile file, int line);

  public abstract XSourcePosition createPositionByOffset(VirtualFile file, int offset);

  public abstract void removeBreakpoint(Project project, XBreakpoint<?> breakpoint);

  /** The user's gesture on a line's gutter: toggles a breakpoint of the first type that can be put at the line. */
  public abstract Promise<XLineBreakpoint<?>> toggleLineBreakpoint(Project project, VirtualFile file, int line);
}
