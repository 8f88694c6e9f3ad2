// Stand-in for the host IDE's program runner: only the members this code calls.
package com.intellij.execution.runners;

public interface ProgramRunner<Settings> {
}
