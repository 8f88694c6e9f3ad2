// Stand-in for the host IDE's debugger API (expressions): only the members this code calls.
package com.intellij.xdebugger;

import com.intellij.lang.Language;
import com.intellij.xdebugger.evaluation.EvaluationMode;

public interface XExpression {
  String getExpression();

  Language getLanguage();

  String getCustomInfo();

  EvaluationMode getMode();
}
