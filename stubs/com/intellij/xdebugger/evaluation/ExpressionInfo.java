// Stand-in for the host IDE's debugger API (expression at an offset): only the members this code calls.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.util.TextRange;

public class ExpressionInfo {
  private final TextRange myTextRange;

  public ExpressionInfo(TextRange textRange) {
    myTextRange = textRange;
  }

  public TextRange getTextRange() {
    return myTextRange;
  }
}
