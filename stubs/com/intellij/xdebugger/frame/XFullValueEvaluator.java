// Stand-in for the host IDE's debugger API (full value evaluators): only the members this code calls.
package com.intellij.xdebugger.frame;

public abstract class XFullValueEvaluator {
  public abstract void startEvaluation(XFullValueEvaluationCallback callback);

  public String getLinkText() {
    return "View";
  }

  public boolean isShowValuePopup() {
    return true;
  }

  public interface XFullValueEvaluationCallback {
    void evaluated(String fullValue);

    void errorOccurred(String errorMessage);
  }
}
