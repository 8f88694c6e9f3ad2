// Stand-in for the host IDE's JavaScript inspections: only the members this code calls.
package com.intellij.lang.javascript.inspections;

import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSStatement;

public final class JSArrowFunctionBracesCanBeRemovedInspection {
  /** The expression of a block that holds only `return expression;`. */
  public static JSExpression getSingleExpression(JSBlockStatement block) {
    JSStatement[] statements = block == null ? new JSStatement[0] : block.getStatementListItems();
    return statements.length == 1 && statements[0] instanceof JSReturnStatement statement ? statement.getExpression() : null;
  }
}
