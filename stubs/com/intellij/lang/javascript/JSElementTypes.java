// Stand-in for the host IDE's JavaScript element types: only the members this code calls.
package com.intellij.lang.javascript;

import com.intellij.lang.javascript.psi.JSReferenceExpression;

public interface JSElementTypes {
  JSElementType REFERENCE_EXPRESSION = new JSElementType("REFERENCE_EXPRESSION", JSReferenceExpression.class);
}
