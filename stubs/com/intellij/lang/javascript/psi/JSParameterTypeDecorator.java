// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi;

public interface JSParameterTypeDecorator {
  JSType getSimpleType();
}
