// Stand-in for the host IDE's debugger API (evaluation modes): only the members this code calls.
package com.intellij.xdebugger.evaluation;

public enum EvaluationMode {
  EXPRESSION, CODE_FRAGMENT
}
