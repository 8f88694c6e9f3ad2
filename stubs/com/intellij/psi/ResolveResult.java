// Stand-in for the host IDE's resolve results: only the members this code calls.
package com.intellij.psi;

public interface ResolveResult {
}
