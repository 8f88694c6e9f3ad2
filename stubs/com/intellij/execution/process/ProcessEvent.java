// Stand-in for the host IDE's process event: only the members this code calls.
package com.intellij.execution.process;

public class ProcessEvent {
  private final String myText;
  private final int myExitCode;

  public ProcessEvent(String text, int exitCode) {
    myText = text;
    myExitCode = exitCode;
  }

  public String getText() {
    return myText;
  }

  public int getExitCode() {
    return myExitCode;
  }
}
