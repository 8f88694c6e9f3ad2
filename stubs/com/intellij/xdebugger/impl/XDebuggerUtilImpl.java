// Stand-in for the host IDE's debugger implementation (debugger utilities): only the members this code calls.
package com.intellij.xdebugger.impl;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities that create positions and add, remove or toggle line breakpoints through the project's
 * breakpoint manager.
 */
public class XDebuggerUtilImpl extends XDebuggerUtil {
  public static final DataKey<Integer> LINE_NUMBER = DataKey.create("x.debugger.line.number");

  @Override
  public XSourcePosition createPosition(VirtualFile file, int line) {
    return XSourcePositionImpl.create(file, line);
  }

  @Override
  public XSourcePosition createPositionByOffset(VirtualFile file, int offset) {
    return XSourcePositionImpl.createByOffset(file, offset);
  }

  @Override
  public void removeBreakpoint(Project project, XBreakpoint<?> breakpoint) {
    XDebuggerManager.getInstance(project).getBreakpointManager().removeBreakpoint(breakpoint);
  }

  @Override
  public Promise<XLineBreakpoint<?>> toggleLineBreakpoint(Project project, VirtualFile file, int line) {
    List<XLineBreakpointType<?>> types = new ArrayList<>();
    for (XBreakpointType<?, ?> type : XBreakpointType.EXTENSION_POINT_NAME.getPoint().getExtensionList()) {
      if (type instanceof XLineBreakpointType<?> lineType && lineType.canPutAt(file, line, project)) types.add(lineType);
    }
    return toggleAndReturnLineBreakpoint(project, types, createPosition(file, line), false, false, null, true);
  }

  /**
   * Removes the breakpoint of one of [types] on the position's line, when there is one and [canRemove]; otherwise
   * adds a breakpoint of the first type there. The promise gives the added breakpoint, or null.
   */
  public static Promise<XLineBreakpoint<?>> toggleAndReturnLineBreakpoint(Project project, List<? extends XLineBreakpointType<?>> types,
                                                                          XSourcePosition position, boolean temporary,
                                                                          boolean selectVariantByPositionColumn, Object editor,
                                                                          boolean canRemove) {
    // In this stub selectVariantByPositionColumn and editor are ignored, and the promise is
    // resolved before it is returned; when a breakpoint is added, it is always of the first type
    // in the list.
    AsyncPromise<XLineBreakpoint<?>> promise = new AsyncPromise<>();
    XBreakpointManagerImpl manager = (XBreakpointManagerImpl)XDebuggerManager.getInstance(project).getBreakpointManager();
    for (XBreakpoint<?> breakpoint : manager.getAllBreakpoints()) {
      if (breakpoint instanceof XLineBreakpoint<?> line && types.contains(line.getType()) && line.getLine() == position.getLine()
          && position.getFile().getUrl().equals(line.getFileUrl())) {
        if (canRemove) manager.removeBreakpoint(breakpoint);
        promise.setResult(null);
        return promise;
      }
    }
    if (types.isEmpty()) {
      promise.setResult(null);
      return promise;
    }
    promise.setResult(add(manager, types.get(0), position, temporary));
    return promise;
  }

  private static <P extends com.intellij.xdebugger.breakpoints.XBreakpointProperties> XLineBreakpoint<P> add(
    XBreakpointManagerImpl manager, XLineBreakpointType<P> type, XSourcePosition position, boolean temporary) {
    P properties = type.createBreakpointProperties(position.getFile(), position.getLine());
    return manager.addLineBreakpoint(type, position.getFile(), position.getLine(), properties, temporary);
  }

  public static Navigatable createNavigatable(Project project, XSourcePosition position) {
    return new Navigatable() {
      /** There are no editors to open here. */
      @Override
      public void navigate(boolean requestFocus) {
      }

      @Override
      public boolean canNavigate() {
        return position.getFile().isValid();
      }
    };
  }
}
