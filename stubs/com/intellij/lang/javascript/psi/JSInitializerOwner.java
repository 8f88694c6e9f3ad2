// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

public interface JSInitializerOwner extends JSElement {
  JSExpression getInitializerOrStub();

  default JSExpression getInitializer() {
    return getInitializerOrStub();
  }
}
