// Stand-in for the host IDE's process listener base: only the members this code calls.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
