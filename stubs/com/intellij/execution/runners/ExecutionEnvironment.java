// Stand-in for the host IDE's execution environment: only the members this code calls.
package com.intellij.execution.runners;

public class ExecutionEnvironment {
}
