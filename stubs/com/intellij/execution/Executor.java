// Stand-in for the host IDE's executor (Run, Debug): only the members this code calls.
package com.intellij.execution;

public class Executor {
  private final String myId;

  public Executor(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }
}
