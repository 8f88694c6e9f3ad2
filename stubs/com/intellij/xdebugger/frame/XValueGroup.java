// Stand-in for the host IDE's debugger API (groups of values): only the members this code calls.
package com.intellij.xdebugger.frame;

import javax.swing.Icon;

public abstract class XValueGroup extends XValueContainer {
  private final String myName;

  protected XValueGroup(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public Icon getIcon() {
    return null;
  }

  public boolean isAutoExpand() {
    return false;
  }

  public boolean isRestoreExpansion() {
    return false;
  }

  public String getSeparator() {
    return " = ";
  }

  public String getComment() {
    return null;
  }
}
