// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

public interface JSSpreadExpression extends JSExpression {
  default JSType getInnerExpressionType() {
    return null;
  }
}
