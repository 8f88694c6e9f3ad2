// Stand-in for the host IDE's debugger API (breakpoint types): only the members this code calls.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class XBreakpointType<B extends XBreakpoint<P>, P extends XBreakpointProperties> {
  public static final ExtensionPointName<XBreakpointType> EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.xdebugger.breakpointType");

  private final String myId;

  /**
   * The title is dropped here, where the host's type keeps it for display.
   */
  protected XBreakpointType(String id, String title) {
    myId = id;
  }

  public final String getId() {
    return myId;
  }

  public Icon getEnabledIcon() {
    return icon("enabled");
  }

  public Icon getDisabledIcon() {
    return icon("disabled");
  }

  public Icon getSuspendNoneIcon() {
    return icon("suspendNone");
  }

  public Icon getMutedEnabledIcon() {
    return icon("mutedEnabled");
  }

  public Icon getMutedDisabledIcon() {
    return icon("mutedDisabled");
  }

  public Icon getPendingIcon() {
    return null;
  }

  public Icon getInactiveDependentIcon() {
    return icon("inactiveDependent");
  }

  public Icon getTemporaryIcon() {
    return icon("temporary");
  }

  public boolean isSuspendThreadSupported() {
    return false;
  }

  public XDebuggerEditorsProvider getEditorsProvider(B breakpoint, Project project) {
    return null;
  }

  /** The host's default icons draw nothing; their description names them. */
  private static Icon icon(String name) {
    ImageIcon icon = new ImageIcon();
    icon.setDescription("breakpoint." + name);
    return icon;
  }
}
