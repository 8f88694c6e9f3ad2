// Stand-in for the host IDE's JavaScript type evaluation: only the members this code calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.PsiFile;

public class JSEvaluateContext {
  public final PsiFile targetFile;

  public JSEvaluateContext(PsiFile targetFile) {
    this.targetFile = targetFile;
  }

  public JSEvaluateContext withAstAccessForbidden() {
    return this;
  }

  public JSExpression getProcessedExpression() {
    return null;
  }
}
