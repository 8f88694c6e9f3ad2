// Stand-in for the host IDE's debugger API (named values): only the members this code calls.
package com.intellij.xdebugger.frame;

public abstract class XNamedValue extends XValue {
  private final String myName;

  protected XNamedValue(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
