// Stand-in for the host IDE's JavaScript type evaluation: only the members this code calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

import java.util.ArrayList;
import java.util.List;

/** Collects the types found for an expression. */
public class JSTypeEvaluator {
  private final List<JSType> myTypes = new ArrayList<>();

  public void addType(JSType type) {
    myTypes.add(type);
  }

  public void addAdditionalType(JSType type) {
    myTypes.add(type);
  }

  public List<JSType> getTypes() {
    return myTypes;
  }

  /** A literal's type: a quoted text is a string, `true`/`false` a boolean, anything else a number. */
  public static JSType getTypeFromConstant(JSExpression expression) {
    // `null` gives number here, not the real evaluator's null type.
    String text = expression.getText();
    String name = text.startsWith("'") || text.startsWith("\"") ? "string" : text.equals("true") || text.equals("false") ? "boolean" : "number";
    return JSNamedTypeFactory.createType(name, JSTypeSource.EMPTY, JSContext.INSTANCE);
  }
}
