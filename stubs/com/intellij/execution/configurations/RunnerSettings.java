// Stand-in for the host IDE's settings of a program runner: only the members this code calls.
package com.intellij.execution.configurations;

public interface RunnerSettings {
}
