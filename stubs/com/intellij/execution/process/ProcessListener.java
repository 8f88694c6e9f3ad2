// Stand-in for the host IDE's process listener: only the members this code calls.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public interface ProcessListener {
  default void startNotified(ProcessEvent event) {}

  default void processTerminated(ProcessEvent event) {}

  default void onTextAvailable(ProcessEvent event, Key outputType) {}
}
