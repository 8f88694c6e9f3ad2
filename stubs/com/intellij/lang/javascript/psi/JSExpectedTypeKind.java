// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi;

public enum JSExpectedTypeKind { EXPECTED, TYPE_CHECKING }
