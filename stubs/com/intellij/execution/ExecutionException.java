// Stand-in for the host IDE's run failure exception: only the members this code calls.
package com.intellij.execution;

public class ExecutionException extends Exception {
  public ExecutionException(String message) {
    super(message);
  }
}
