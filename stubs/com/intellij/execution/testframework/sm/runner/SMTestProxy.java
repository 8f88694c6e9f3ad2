// Stand-in for the host IDE's node of a test tree: only the members this code calls.
package com.intellij.execution.testframework.sm.runner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMTestProxy {
  private final String myName;
  private final SMTestProxy myParent;
  private final List<SMTestProxy> myChildren = new CopyOnWriteArrayList<>();
  private final StringBuilder myOutput = new StringBuilder();
  private volatile String myState = "running";
  private volatile String myErrorMessage;

  /**
   * Unlike the host's class, built from a name, a suite flag and a location URL and given children
   * through addChild, a node here joins its parent's children as soon as it is built.
   */
  public SMTestProxy(String name, SMTestProxy parent) {
    myName = name;
    myParent = parent;
    if (parent != null) parent.myChildren.add(this);
  }

  public String getName() {
    return myName;
  }

  public SMTestProxy getParent() {
    return myParent;
  }

  public List<SMTestProxy> getChildren() {
    return myChildren;
  }

  /** "running", "passed", "failed" or "ignored". */
  public String getState() {
    return myState;
  }

  public void setState(String state) {
    myState = state;
  }

  public String getErrorMessage() {
    return myErrorMessage;
  }

  public void setErrorMessage(String message) {
    myErrorMessage = message;
  }

  public synchronized void addOutput(String text) {
    myOutput.append(text);
    if (myParent != null) myParent.addOutput(text);
  }

  public synchronized String getOutput() {
    return myOutput.toString();
  }

  public static class SMRootTestProxy extends SMTestProxy {
    private volatile String myPresentation;

    public SMRootTestProxy() {
      super("[root]", null);
    }

    public void setPresentation(String presentation) {
      myPresentation = presentation;
    }

    public String getPresentation() {
      return myPresentation;
    }
  }
}
