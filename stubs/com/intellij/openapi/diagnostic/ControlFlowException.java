// Stand-in for the host IDE's marker of exceptions used for control flow: only the members this code calls.
package com.intellij.openapi.diagnostic;

public interface ControlFlowException {
}
