// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

public interface JSElementBase extends JSElement {
  enum ClassOrInterface { NONE, CLASS, INTERFACE }

  default com.intellij.lang.javascript.psi.types.JSContext getJSContext() {
    return com.intellij.lang.javascript.psi.types.JSContext.INSTANCE;
  }
}
